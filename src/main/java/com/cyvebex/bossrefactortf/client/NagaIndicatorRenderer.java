/*
 * Draws a gold, translated stun-immunity label above a Naga after it renders. This happens only
 * while the Naga config is on, the Naga reports the immunity as visible, and the local player is
 * within 64 blocks. The label is centred, turned to face the camera and drawn twice. A faint
 * see-through pass with a background shows through walls, and a normal pass draws it solid.
 */
package com.cyvebex.bossrefactortf.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.cyvebex.bossrefactortf.boss.naga.NagaCombatAccess;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import twilightforest.entity.boss.Naga;

@Mod.EventBusSubscriber(
        modid = "bossrefactortf",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class NagaIndicatorRenderer {
    /**
     * Compared with the squared distance, so no square root is needed; 64 blocks squared is 4096.
     */
    private static final double MAXIMUM_DISTANCE_SQUARED = 64.0 * 64.0;

    private NagaIndicatorRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        if (!BossRefactorTwilightForestConfig.NAGA.enabled.get()
                || !(event.getEntity() instanceof Naga naga)
                || !(naga instanceof NagaCombatAccess combatAccess)
                || !combatAccess.bossRefactorTF$isStunImmunityVisible()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // No local player means there is no distance to check, so nothing is drawn.
        if (minecraft.f_91074_ == null || minecraft.f_91074_.m_20280_(naga) > MAXIMUM_DISTANCE_SQUARED) {
            return;
        }

        Component label = Component.m_237115_("label.bossrefactortf.naga.stun_immunity")
                .m_130940_(ChatFormatting.GOLD);
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Lifts the label 0.75 above the Naga's height, then turns it to the camera's orientation
        // so it always faces the viewer.
        poseStack.m_85837_(0.0, naga.m_20206_() + 0.75, 0.0);
        poseStack.m_252781_(minecraft.m_91290_().m_253208_());
        // The negative x and y scales flip the text to read the right way up in world space, and
        // 0.025 shrinks font units to blocks.
        poseStack.m_85841_(-0.025F, -0.025F, 0.025F);

        Font font = minecraft.f_91062_;
        // Shifting left by half the text width centres the label over the Naga.
        float x = -font.m_92852_(label) * 0.5F;
        // The background colour uses opacity 0.35 from the options. It is drawn only by the
        // see-through pass; the normal pass passes 0.
        int background = minecraft.f_91066_.m_92170_(0.35F);
        font.m_272077_(
                label,
                x,
                0.0F,
                0x55FFFFFF,
                false,
                poseStack.m_85850_().m_252922_(),
                event.getMultiBufferSource(),
                Font.DisplayMode.SEE_THROUGH,
                background,
                event.getPackedLight()
        );
        font.m_272077_(
                label,
                x,
                0.0F,
                0xFFFFFFFF,
                false,
                poseStack.m_85850_().m_252922_(),
                event.getMultiBufferSource(),
                Font.DisplayMode.NORMAL,
                0,
                event.getPackedLight()
        );
        poseStack.m_85849_();
    }
}
