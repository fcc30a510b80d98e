/*
 * Client-only listener that, after an Alpha Yeti renders, draws a floating label above it. The
 * label shows visible fatigue against its threshold and, while the yeti is pursuing, imbalance
 * against its threshold. It draws only when the Alpha Yeti config is enabled, the entity
 * implements AlphaYetiCombatAccess and the local player is within 64 blocks. renderLabel positions
 * and draws the text.
 */
package com.cyvebex.bossrefactortf.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatAccess;
import com.cyvebex.bossrefactortf.boss.alphayeti.AlphaYetiCombatRules;
import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import twilightforest.entity.boss.AlphaYeti;

@Mod.EventBusSubscriber(modid = "bossrefactortf", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AlphaYetiIndicatorRenderer {
    /**
     * Kept squared so it compares directly with the squared-distance result, avoiding a square
     * root; 64 squared is 4096.
     */
    private static final double MAXIMUM_DISTANCE_SQUARED = 64.0 * 64.0;

    private AlphaYetiIndicatorRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLivingPost(final RenderLivingEvent.Post<?, ?> event) {
        if (!BossRefactorTwilightForestConfig.ALPHA_YETI.enabled.get()) return;
        if (!(event.getEntity() instanceof AlphaYeti yeti) || !(yeti instanceof AlphaYetiCombatAccess access)) return;
        final Minecraft minecraft = Minecraft.m_91087_();
        // A missing local player returns here before the distance check would dereference it.
        if (minecraft.f_91074_ == null || minecraft.f_91074_.m_20280_(yeti) > MAXIMUM_DISTANCE_SQUARED) return;
        // Shows the visible fatigue out of the fatigue threshold.
        MutableComponent label = Component.m_237110_("label.bossrefactortf.alpha_yeti.fatigue", access.bossRefactorTF$getVisibleFatigue(), AlphaYetiCombatRules.FATIGUE_THRESHOLD).m_130940_(ChatFormatting.AQUA);
        if (access.bossRefactorTF$isPursuing()) {
            // The imbalance part is added after a two-space gap and only during pursuit, so
            // outside pursuit the label shows fatigue alone.
            label.m_7220_(Component.m_237113_("  ")).m_7220_(Component.m_237110_("label.bossrefactortf.alpha_yeti.imbalance", access.bossRefactorTF$getVisibleImbalance(), AlphaYetiCombatRules.IMBALANCE_THRESHOLD).m_130940_(ChatFormatting.GOLD));
        }
        renderLabel(event, yeti, label, minecraft);
    }

    private static void renderLabel(RenderLivingEvent.Post<?, ?> event, AlphaYeti yeti, Component label, Minecraft minecraft) {
        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Raises the label 0.75 above the height value taken from the yeti.
        poseStack.m_85837_(0.0, yeti.m_20206_() + 0.75, 0.0);
        poseStack.m_252781_(minecraft.m_91290_().m_253208_());
        // Negative X and Y scaling flips the glyphs so they read upright, and 0.025 shrinks font
        // units to a small world size.
        poseStack.m_85841_(-0.025F, -0.025F, 0.025F);

        Font font = minecraft.f_91062_;
        // Starting at minus half the text width centres the label over the entity.
        float x = -font.m_92852_(label) * 0.5F;
        int background = minecraft.f_91066_.m_92170_(0.35F);
        // A faint see-through pass with a background comes first, so the label stays readable
        // through blocks.
        font.m_272077_(label, x, 0.0F, 0x55FFFFFF, false, poseStack.m_85850_().m_252922_(), event.getMultiBufferSource(), Font.DisplayMode.SEE_THROUGH, background, event.getPackedLight());
        // A second, opaque white pass (colour -1) then draws the sharp text over the faint one
        // when the label is in direct view.
        font.m_272077_(label, x, 0.0F, -1, false, poseStack.m_85850_().m_252922_(), event.getMultiBufferSource(), Font.DisplayMode.NORMAL, 0, event.getPackedLight());
        poseStack.m_85849_();
    }
}
