/*
 * Thin package-private facade over the LICH config section. Each method reads its value again on
 * every call, with no caching, so a changed setting takes effect at the next read. Names ending in
 * Ticks are tick counts, and the rest are multipliers, distances or velocities as the config
 * defines them.
 */
package com.cyvebex.bossrefactortf.boss.lich;

import com.cyvebex.bossrefactortf.config.BossRefactorTwilightForestConfig;

final class LichCombatConfig {
    /**
     * The private constructor means the class is never instantiated; all access goes through the
     * static readers.
     */
    private LichCombatConfig() {
    }

    static boolean enabled() {
        return BossRefactorTwilightForestConfig.LICH.enabled.get();
    }

    static int secondPhaseShieldLayers() {
        return BossRefactorTwilightForestConfig.LICH.secondPhaseShieldLayers.get();
    }

    /**
     * LichCombatRules.shieldDamageMultiplier treats a negative value as 0 and caps the combined
     * reduction at 1, so any value passed there gives a multiplier in [0, 1].
     */
    static double shieldDamageReductionPerLayer() {
        return BossRefactorTwilightForestConfig.LICH.shieldDamageReductionPerLayer.get();
    }

    static double meleeMagicDamageMultiplier() {
        return BossRefactorTwilightForestConfig.LICH.meleeMagicDamageMultiplier.get();
    }

    static int meleeCooldownTicks() {
        return BossRefactorTwilightForestConfig.LICH.meleeCooldownTicks.get();
    }

    static int shieldBashWindupTicks() {
        return BossRefactorTwilightForestConfig.LICH.shieldBashWindupTicks.get();
    }

    static int shieldBashCooldownTicks() {
        return BossRefactorTwilightForestConfig.LICH.shieldBashCooldownTicks.get();
    }

    /**
     * Length, half width and height feed the shape that LichCombatRules.intersectsLockedCorridor
     * tests, where negatives count as 0.
     */
    static double shieldBashLength() {
        return BossRefactorTwilightForestConfig.LICH.shieldBashLength.get();
    }

    static double shieldBashHalfWidth() {
        return BossRefactorTwilightForestConfig.LICH.shieldBashHalfWidth.get();
    }

    static double shieldBashHeight() {
        return BossRefactorTwilightForestConfig.LICH.shieldBashHeight.get();
    }

    static double shieldBashDamageMultiplier() {
        return BossRefactorTwilightForestConfig.LICH.shieldBashDamageMultiplier.get();
    }

    static double shieldBashShieldMultiplier() {
        return BossRefactorTwilightForestConfig.LICH.shieldBashShieldMultiplier.get();
    }

    static double shieldBashHorizontalKnockback() {
        return BossRefactorTwilightForestConfig.LICH.shieldBashHorizontalKnockback.get();
    }

    static double shieldBashVerticalVelocity() {
        return BossRefactorTwilightForestConfig.LICH.shieldBashVerticalVelocity.get();
    }

    static int shieldBashStunTicks() {
        return BossRefactorTwilightForestConfig.LICH.shieldBashStunTicks.get();
    }

    static int shieldBashParryFeedbackTicks() {
        return BossRefactorTwilightForestConfig.LICH.shieldBashParryFeedbackTicks.get();
    }

    static int summonWindupTicks() {
        return BossRefactorTwilightForestConfig.LICH.summonWindupTicks.get();
    }

    static int summonCooldownTicks() {
        return BossRefactorTwilightForestConfig.LICH.summonCooldownTicks.get();
    }

    static int cloneLifetimeTicks() {
        return BossRefactorTwilightForestConfig.LICH.cloneLifetimeTicks.get();
    }

    /**
     * LichCombatRules.cruiseTicks accepts the minimum and maximum in either order and raises the
     * lower bound to 1, so a misordered or zero pair still yields a valid duration.
     */
    static int cruiseMinimumTicks() {
        return BossRefactorTwilightForestConfig.LICH.cruiseMinimumTicks.get();
    }

    static int cruiseMaximumTicks() {
        return BossRefactorTwilightForestConfig.LICH.cruiseMaximumTicks.get();
    }

    static double meleeSpeed() {
        return BossRefactorTwilightForestConfig.LICH.meleeSpeed.get();
    }
}
