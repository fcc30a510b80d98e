/*
 * Redirects the ListModel draw call inside TFPartRenderer.render so Naga body segments follow the
 * Naga's fire-snake colouring. For each part drawn, it checks whether the part is a NagaSegment
 * whose parent reports the visual active. If so, it scales red, green and blue by the Naga config
 * multipliers before drawing. Two redirects cover the two names of the draw call in one group that
 * must match exactly once, and the second forwards to the first.
 */
package com.cyvebex.bossrefactortf.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombatAccess;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import net.minecraft.client.model.ListModel;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

import twilightforest.client.renderer.entity.TFPartRenderer;
import twilightforest.entity.TFPart;
import twilightforest.entity.boss.Naga;
import twilightforest.entity.boss.NagaSegment;

/**
 * With remap = false here and remap = true on each At, only the draw-call target is remapped; the
 * render method names are used as written.
 */
@Mixin(value = TFPartRenderer.class, remap = false)
public abstract class NagaSegmentFireSnakeRendererMixin {

    /**
     * Naga body segments are rendered by the generic {@link TFPartRenderer}. This applies the
     * same fire-snake tint as the {@link Naga} itself to every body segment.
     */
    @Redirect(method = {"render(Ltwilightforest/entity/TFPart;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", "m_7392_(Ltwilightforest/entity/TFPart;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/ListModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", remap = true), require = 0)
    @Group(name = "nagaSegmentFireSnakeTint", min = 1, max = 1)
    private void bossRefactorTF$tintNagaSegmentFireSnake(ListModel<?> model,
                                                         PoseStack modelPoseStack,
                                                         VertexConsumer consumer,
                                                         int modelPackedLight,
                                                         int packedOverlay,
                                                         float multiplierRed,
                                                         float multiplierGreen,
                                                         float multiplierBlue,
                                                         float multiplierAlpha,
                                                         TFPart<?> part,
                                                         float entityYaw,
                                                         float partialTick,
                                                         PoseStack poseStack,
                                                         MultiBufferSource buffers,
                                                         int entityPackedLight) {
        // Any other TFPart type skips the tint and is drawn with its multipliers untouched.
        if (part instanceof NagaSegment segment) {
            // The tint state is read from the parent, so every segment of one Naga changes colour
            // together with it.
            Naga parent = segment.getParent();
            // A null parent fails the instanceof test, so a segment without a parent is drawn
            // untinted.
            if (parent instanceof NagaCombatAccess access && access.bossRefactorTF$isFireSnakeVisualActive()) {
                BossRefactorTwilightForestConfig.NagaConfig config = BossRefactorTwilightForestConfig.NAGA;
                // These are the same config multipliers the Naga's own hook uses, so head and body
                // match. For example, 1.0, 0.5, 0.5 turns an untinted segment into 1.0, 0.5, 0.5.
                multiplierRed *= config.fireSnakeRedMultiplier.get().floatValue();
                multiplierGreen *= config.fireSnakeGreenMultiplier.get().floatValue();
                multiplierBlue *= config.fireSnakeBlueMultiplier.get().floatValue();
            }
        }

        // Issues the replaced draw; skipping it would leave the segment invisible.
        model.m_7695_(modelPoseStack, consumer, modelPackedLight, packedOverlay, multiplierRed, multiplierGreen, multiplierBlue, multiplierAlpha);
    }

    /**
     * The same call under its SRG name; the group requires exactly one of the two to match.
     */
    @Redirect(method = {"render(Ltwilightforest/entity/TFPart;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", "m_7392_(Ltwilightforest/entity/TFPart;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/ListModel;m_7695_(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", remap = true), require = 0)
    @Group(name = "nagaSegmentFireSnakeTint", min = 1, max = 1)
    private void bossRefactorTF$tintNagaSegmentFireSnakeSrg(ListModel<?> model,
                                                         PoseStack modelPoseStack,
                                                         VertexConsumer consumer,
                                                         int modelPackedLight,
                                                         int packedOverlay,
                                                         float multiplierRed,
                                                         float multiplierGreen,
                                                         float multiplierBlue,
                                                         float multiplierAlpha,
                                                         TFPart<?> part,
                                                         float entityYaw,
                                                         float partialTick,
                                                         PoseStack poseStack,
                                                         MultiBufferSource buffers,
                                                         int entityPackedLight) {
        // Passes every argument through, so both names of the draw call share one tinting rule.
        bossRefactorTF$tintNagaSegmentFireSnake(model, modelPoseStack, consumer, modelPackedLight, packedOverlay, multiplierRed, multiplierGreen, multiplierBlue, multiplierAlpha, part, entityYaw, partialTick, poseStack, buffers, entityPackedLight);
    }
}
