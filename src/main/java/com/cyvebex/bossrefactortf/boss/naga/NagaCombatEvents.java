package com.cyvebex.bossrefactortf.boss.naga;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bossrefactortf", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NagaCombatEvents {
    private NagaCombatEvents() {}

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Venom projectiles, clouds and fire points move, hurt and expire once per server level
        // tick, after the level's entities have ticked.
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            NagaAreaEffectData.get(level).tick(level);
        }
    }
}
