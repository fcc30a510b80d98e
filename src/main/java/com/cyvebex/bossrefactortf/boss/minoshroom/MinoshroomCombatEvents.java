/*
 * Reduces damage a Minoshroom takes from distant sources while custom combat is enabled. On each
 * hurt event it measures the distance from the boss to the damage source's position. It then
 * passes that distance, with the configured radius and fraction, to
 * MinoshroomCombatRules.reducedDamage.
 */
package com.cyvebex.bossrefactortf.boss.minoshroom;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import twilightforest.entity.boss.Minoshroom;

@Mod.EventBusSubscriber(modid = "bossrefactortf", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MinoshroomCombatEvents {
    private MinoshroomCombatEvents() {}

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Minoshroom minoshroom) || !MinoshroomCombat.customCombatEnabled()) {
            return;
        }
        Vec3 sourcePosition = event.getSource().m_7270_();
        // Damage with no source position has no distance to measure, so it keeps its full amount.
        if (sourcePosition == null) {
            return;
        }
        BossRefactorTwilightForestConfig.MinoshroomConfig config = BossRefactorTwilightForestConfig.MINOSHROOM;

        // Example: with radius 8 and fraction 0.5, a 10-point hit from 12 blocks away becomes 5,
        // while the same hit from 6 blocks stays 10.
        event.setAmount((float) MinoshroomCombatRules.reducedDamage(
                event.getAmount(),
                minoshroom.m_20182_().m_82554_(sourcePosition),
                config.rangedDamageReductionRadius.get(),
                config.rangedDamageReduction.get()
        ));
    }
}
