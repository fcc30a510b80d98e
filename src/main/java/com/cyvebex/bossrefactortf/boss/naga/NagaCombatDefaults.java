/*
 * Fallback numbers for naga combat, with durations, cooldowns and intervals counted in game ticks.
 * The two 1.2 multipliers are labelled for the second phase, and FIRE_DAMAGE_MULTIPLIER is a
 * fraction.
 */
package com.cyvebex.bossrefactortf.boss.naga;

/**
 * Default values for naga combat tuning.
 */
public final class NagaCombatDefaults {
    public static final int CHARGE_COOLDOWN_TICKS = 100;
    public static final double SECOND_PHASE_ATTACK_MULTIPLIER = 1.2D;
    public static final double SECOND_PHASE_SPEED_MULTIPLIER = 1.2D;
    public static final int FIRE_SNAKE_DURATION_TICKS = 300;
    public static final int FIRE_SNAKE_COOLDOWN_TICKS = 600;
    public static final int FIRE_POINT_DURATION_TICKS = 200;
    /**
     * At the standard 20 ticks per second, this is once a second.
     */
    public static final int FIRE_DAMAGE_INTERVAL_TICKS = 20;
    public static final double FIRE_DAMAGE_MULTIPLIER = 0.30D;
    public static final int FIRE_IGNITE_TICKS = 100;

    private NagaCombatDefaults() {}
}
