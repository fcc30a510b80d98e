/*
 * Draws an enlarged shield model in front of a lich after it renders, while the lich config is
 * enabled. It runs only when the lich's attack telegraph is a corridor with a locked origin. The
 * shield sits at the locked origin, pushed forward along the normalized telegraph direction and
 * raised half the lich's height. It turns to face that direction and grows and advances with
 * telegraph progress. The pose stack is pushed before the transforms and popped after drawing, so
 * later rendering is unaffected.
 */
package com.cyvebex.bossrefactortf.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraph;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphAccess;
import com.cyvebex.bossrefactortf.telegraph.AttackTelegraphShape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import twilightforest.client.renderer.entity.ShieldLayer;
import twilightforest.entity.boss.Lich;

@Mod.EventBusSubscriber(
        modid = "bossrefactortf",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class LichShieldBashRenderer {
    /**
     * With these values, progress 0 gives scale 0.75 and forward offset 1.15, and progress 1 gives
     * 1.0 and 1.25.
     */
    private static final float BASE_FORWARD_OFFSET = 1.15F;
    private static final float FORWARD_PUSH = 0.10F;
    private static final float BASE_SCALE = 0.75F;
    private static final float SCALE_RANGE = 0.25F;
    private static final float SHIELD_WIDTH = 5.0F;
    private static final float SHIELD_HEIGHT = 4.0F;

    private LichShieldBashRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        if (!BossRefactorTwilightForestConfig.LICH.enabled.get()
                || !(event.getEntity() instanceof Lich lich)
                || !(lich instanceof AttackTelegraphAccess telegraphAccess)) {
            return;
        }

        AttackTelegraph telegraph = telegraphAccess.bossRefactorTF$getAttackTelegraph();
        if (telegraph.shape() != AttackTelegraphShape.CORRIDOR || !telegraph.hasLockedOrigin()) {
            return;
        }

        // A zero-length direction cannot be normalized or turned into a facing, so nothing is
        // drawn.
        float directionLength = Mth.m_14116_(telegraph.directionX() * telegraph.directionX()
                + telegraph.directionZ() * telegraph.directionZ());
        if (directionLength < 0.0001F) {
            return;
        }

        float directionX = telegraph.directionX() / directionLength;
        float directionZ = telegraph.directionZ() / directionLength;
        float progress = telegraph.progress();
        float growth = BASE_SCALE + SCALE_RANGE * progress;
        float forwardOffset = BASE_FORWARD_OFFSET + FORWARD_PUSH * progress;
        // The pose stack is placed at the lich's interpolated position. Subtracting that position
        // makes the shield stay at the locked origin even as the lich moves.
        double lichX = Mth.m_14139_(event.getPartialTick(), lich.f_19790_, lich.m_20185_());
        double lichY = Mth.m_14139_(event.getPartialTick(), lich.f_19791_, lich.m_20186_());
        double lichZ = Mth.m_14139_(event.getPartialTick(), lich.f_19792_, lich.m_20189_());
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        poseStack.m_85837_(
                telegraph.originX() - lichX + directionX * forwardOffset,
                telegraph.originY() - lichY + lich.m_20206_() * 0.5F,
                telegraph.originZ() - lichZ + directionZ * forwardOffset
        );
        // Radians to degrees
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) (Mth.m_14136_(directionX, -directionZ)
                * 57.2957763671875)));
        // Scaling between a +0.5 and a -0.5 shift pivots the scale on the model's centre. The
        // negative height flips the model vertically, and -0.7 then sets it back in depth. At
        // progress 0.5, growth is 0.875, giving 4.375 wide by 3.5 tall.
        poseStack.m_252880_(0.5F, 0.5F, 0.0F);
        poseStack.m_85841_(SHIELD_WIDTH * growth, -SHIELD_HEIGHT * growth, growth);
        poseStack.m_252880_(-0.5F, -0.5F, -0.7F);

        BakedModel model = Minecraft.m_91087_().m_91304_().m_119422_(ShieldLayer.LOC);
        VertexConsumer consumer = event.getMultiBufferSource().m_6299_(Sheets.m_110792_());
        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        // Quads not tied to a face come from the null direction, and the loop adds each of the six
        // faces, so the whole model is drawn.
        renderShieldQuads(itemRenderer, poseStack, consumer, model, lich, null);
        for (Direction direction : Direction.values()) {
            renderShieldQuads(itemRenderer, poseStack, consumer, model, lich, direction);
        }
        poseStack.m_85849_();
    }

    private static void renderShieldQuads(
            ItemRenderer itemRenderer,
            PoseStack poseStack,
            VertexConsumer consumer,
            BakedModel model,
            Lich lich,
            Direction direction
    ) {
        itemRenderer.m_115162_(
                poseStack,
                consumer,
                model.getQuads(null, direction, lich.m_217043_(), ModelData.EMPTY, Sheets.m_110792_()),
                ItemStack.f_41583_,
                15728880,
                OverlayTexture.f_118083_
        );
    }
}
