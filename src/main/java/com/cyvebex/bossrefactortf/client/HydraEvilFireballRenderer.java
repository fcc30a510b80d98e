/*
 * Registers the client renderer for the hydra evil fireball entity on the mod event bus. It is a
 * thrown-item renderer whose size comes from the hydra config's evil fireball visual scale.
 */
package com.cyvebex.bossrefactortf.client;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;
import com.cyvebex.bossrefactortf.registry.BossRefactorTwilightForestEntities;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bossrefactortf", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HydraEvilFireballRenderer {
    private HydraEvilFireballRenderer() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The scale is read inside the factory lambda, so it is taken each time the factory builds
        // a renderer rather than on every frame. The final true is passed straight to
        // ThrownItemRenderer.
        event.registerEntityRenderer(
                BossRefactorTwilightForestEntities.HYDRA_EVIL_FIREBALL.get(),
                context -> new ThrownItemRenderer<>(
                        context,
                        BossRefactorTwilightForestConfig.HYDRA.evilFireballVisualScale.get().floatValue(),
                        true
                )
        );
    }
}
