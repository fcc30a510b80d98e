/*
 * Stateless arithmetic helpers for the Snow Queen fight: shield count clamping, per-shield orbit
 * angle and vertical wave, the health-fraction phase test, a horizontal circle test, damage
 * scaling, and two tick or bound clamps.
 */
package com.cyvebex.bossrefactortf.boss.snowqueen;

public final class SnowQueenCombatRules {
    private SnowQueenCombatRules() {
    }

    public static int shieldCount(int configuredCount, int capacity) {
        // Clamped to the range 0 to capacity: a configured 6 with capacity 4 gives 4, and -1 gives
        // 0.
        return Math.max(0, Math.min(configuredCount, capacity));
    }

    public static double shieldAngleDegrees(int index, int count, int tickCount, double degreesPerTick) {
        if (count <= 0) {
            return 0.0D;
        }
        // Shields are evenly spaced and rotate together. With 4 shields, index 1 starts at 90
        // degrees, and at 2 degrees per tick it reaches 110 after 10 ticks.
        return (360.0D * index / count) + degreesPerTick * tickCount;
    }

    public static double shieldWaveOffset(int index, int count, int tickCount, double amplitude, double degreesPerTick) {
        if (count <= 0) {
            return 0.0D;
        }
        double angle = (degreesPerTick * tickCount) + (360.0D * index / count);
        return Math.sin(Math.toRadians(angle)) * amplitude;
    }

    public static boolean isSecondPhase(float health, float maximumHealth, double threshold) {
        // A zero maximum health never counts as second phase, which avoids dividing by zero.
        return maximumHealth > 0.0F && health / maximumHealth <= threshold;
    }

    public static boolean isInsideCircle(double x, double z, double centerX, double centerZ, double radius) {
        double offsetX = x - centerX;
        double offsetZ = z - centerZ;
        return offsetX * offsetX + offsetZ * offsetZ <= radius * radius;
    }

    public static float scaledDamage(double attackDamage, double multiplier) {
        return (float) Math.max(0.0D, attackDamage * multiplier);
    }

    public static int fallingIceCooldownBeforeWindup(int impactIntervalTicks, int windupTicks) {
        // An interval of 40 and a windup of 15 give 25; the result stays at least 1 even when the
        // windup exceeds the interval.
        return Math.max(1, Math.max(1, impactIntervalTicks) - Math.max(0, windupTicks));
    }

    public static int configuredDropRandomBound(int maximumSuccessfulDrops) {
        // Caps at 4, subtracts one, then floors at 1: 4 or more gives 3, 2 gives 1, and 0 or 1
        // also give 1.
        return Math.max(1, Math.min(4, maximumSuccessfulDrops) - 1);
    }
}
