/*
 * Redirects the model draw call inside LivingEntityRenderer.render so the colour multipliers can
 * change per entity before the model is drawn. A Naga whose fire-snake visual is active has its
 * red, green and blue scaled by the Naga config. Failing that, a Minoshroom in its second phase,
 * with the Minoshroom config enabled, gets the second-phase tint. Alpha always passes through
 * unchanged. Two redirects cover the same draw call under its two names and share one group, and
 * the second only forwards to the first.
 */
package com.cyvebex.bossrefactortf.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.cyvebex.bossrefactortf.boss.minoshroom.MinoshroomCombatAccess;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombatAccess;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

import twilightforest.entity.boss.Minoshroom;
import twilightforest.entity.boss.Naga;

/**
 * Targets the shared LivingEntityRenderer, so the hook runs for every living entity drawn; the
 * instanceof checks leave all other entities with their incoming multipliers.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class NagaFireSnakeRendererMixin {

    /**
     * require = 0 lets each redirect miss on its own, while the group's min and max of 1 make
     * loading fail unless exactly one of the pair finds its target.
     */
    @Redirect(method = {"render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", "m_7392_(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V"), require = 0)
    @Group(name = "nagaFireSnakeTint", min = 1, max = 1)
    private void bossRefactorTF$tintNagaFireSnake(EntityModel<?> model,
                                                  PoseStack modelPoseStack,
                                                  VertexConsumer consumer,
                                                  int modelPackedLight,
                                                  int packedOverlay,
                                                  float multiplierRed,
                                                  float multiplierGreen,
                                                  float multiplierBlue,
                                                  float multiplierAlpha,
                                                  LivingEntity entity,
                                                  float entityYaw,
                                                  float partialTick,
                                                  PoseStack poseStack,
                                                  MultiBufferSource buffers,
                                                  int entityPackedLight) {
        // An entity that is a Naga but not a NagaCombatAccess keeps its colours. No enabled flag
        // is checked here, unlike the Minoshroom branch; the visual-active flag alone decides.
        // Because of the else-if, the Minoshroom test runs only when this one fails.
        if (entity instanceof Naga naga
                && naga instanceof NagaCombatAccess access
                && access.bossRefactorTF$isFireSnakeVisualActive()) {
            BossRefactorTwilightForestConfig.NagaConfig config = BossRefactorTwilightForestConfig.NAGA;
            // Multiplying keeps any tint the renderer already passed in. For example, incoming
            // 1.0, 1.0, 1.0 with config values 1.0, 0.4, 0.2 draws at 1.0, 0.4, 0.2.
            multiplierRed *= config.fireSnakeRedMultiplier.get().floatValue();
            multiplierGreen *= config.fireSnakeGreenMultiplier.get().floatValue();
            multiplierBlue *= config.fireSnakeBlueMultiplier.get().floatValue();
        } else if (entity instanceof Minoshroom minoshroom
                && minoshroom instanceof MinoshroomCombatAccess minoshroomAccess
                && BossRefactorTwilightForestConfig.MINOSHROOM.enabled.get()
                && minoshroomAccess.bossRefactorTF$isSecondPhase()) {
            // Reached only when the config is enabled and the boss reports its second phase. The
            // enabled check comes first, so a disabled config skips the phase query entirely.
            BossRefactorTwilightForestConfig.MinoshroomConfig config = BossRefactorTwilightForestConfig.MINOSHROOM;
            multiplierRed *= config.secondPhaseRedTint.get().floatValue();
            multiplierGreen *= config.secondPhaseGreenTint.get().floatValue();
            multiplierBlue *= config.secondPhaseBlueTint.get().floatValue();
        }

        // Performs the draw that the redirect replaced, using the possibly scaled multipliers;
        // without this call the entity's model would not be drawn at all.
        model.m_7695_(modelPoseStack, consumer, modelPackedLight, packedOverlay, multiplierRed, multiplierGreen, multiplierBlue, multiplierAlpha);
    }

    /**
     * The same call under its SRG name; the group requires exactly one of the two to match.
     */
    @Redirect(method = {"render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", "m_7392_(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/EntityModel;m_7695_(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V"), require = 0)
    @Group(name = "nagaFireSnakeTint", min = 1, max = 1)
    private void bossRefactorTF$tintNagaFireSnakeSrg(EntityModel<?> model,
                                                  PoseStack modelPoseStack,
                                                  VertexConsumer consumer,
                                                  int modelPackedLight,
                                                  int packedOverlay,
                                                  float multiplierRed,
                                                  float multiplierGreen,
                                                  float multiplierBlue,
                                                  float multiplierAlpha,
                                                  LivingEntity entity,
                                                  float entityYaw,
                                                  float partialTick,
                                                  PoseStack poseStack,
                                                  MultiBufferSource buffers,
                                                  int entityPackedLight) {
        // Forwards every argument unchanged, so both names of the draw call get identical tinting.
        bossRefactorTF$tintNagaFireSnake(model, modelPoseStack, consumer, modelPackedLight, packedOverlay, multiplierRed, multiplierGreen, multiplierBlue, multiplierAlpha, entity, entityYaw, partialTick, poseStack, buffers, entityPackedLight);
    }
}
