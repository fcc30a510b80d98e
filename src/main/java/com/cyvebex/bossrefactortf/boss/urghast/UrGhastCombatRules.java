/*
 * Stateless arithmetic for the Ur-Ghast fight: mode timing, the half-health and minion-summon
 * health thresholds, damage for tantrum, giant fireball and mist, trap timing and periodic pulses.
 * The overloads with fewer parameters pass fixed defaults to the fuller forms, which clamp their
 * inputs.
 */
package com.cyvebex.bossrefactortf.boss.urghast;

public final class UrGhastCombatRules {
    /**
     * At 20 ticks per second this is 400 ticks, or twenty seconds, per mode.
     */
    public static final int MODE_DURATION_TICKS = 20 * 20;

    private UrGhastCombatRules() {
    }

    public static boolean shouldTriggerHalfHealthOffensive(boolean alreadyTriggered, float health, float maximumHealth) {
        return !alreadyTriggered && maximumHealth > 0.0F && health < maximumHealth * 0.5F;
    }

    public static boolean shouldSwitchMode(int elapsedTicks) {
        return shouldSwitchMode(elapsedTicks, MODE_DURATION_TICKS);
    }

    public static boolean shouldSwitchMode(int elapsedTicks, int modeDurationTicks) {
        // A duration below 1 is raised to 1, so a zero or negative setting switches once elapsed
        // reaches 1 rather than at 0.
        return elapsedTicks >= Math.max(1, modeDurationTicks);
    }

    public static boolean crossesMinionSummonThreshold(float healthBefore, float healthAfter, float maximumHealth,
                                                       double intervalPercent) {
        if (maximumHealth <= 0.0F || healthAfter >= healthBefore) {
            return false;
        }
        double interval = Math.max(0.1, Math.min(100.0, intervalPercent));
        double beforePercent = Math.max(0.0, Math.min(100.0, healthBefore / maximumHealth * 100.0));
        double afterPercent = Math.max(0.0, Math.min(100.0, healthAfter / maximumHealth * 100.0));
        // Thresholds sit at every interval step down from 100%. With interval 10 and the boss at
        // 95%, the index is floor(5/10)+1=1, so the threshold is 90. At exactly 90% the index is
        // 2, so the threshold is 80.
        int nextThresholdIndex = (int) Math.floor((100.0 - beforePercent) / interval) + 1;
        double nextThreshold = 100.0 - nextThresholdIndex * interval;
        // With interval 30 and the boss at 5%, the index is 4 and the threshold is -20, so no
        // further summon happens.
        return nextThreshold >= 0.0 && afterPercent <= nextThreshold;
    }

    public static double tantrumIncomingDamage(double incomingDamage) {
        return tantrumIncomingDamage(incomingDamage, 0.75);
    }

    public static double tantrumIncomingDamage(double incomingDamage, double damageReduction) {
        double clampedReduction = Math.max(0.0, Math.min(1.0, damageReduction));
        // The reduction is clamped to 0..1, so 20 damage at the default 0.75 becomes 5.
        return Math.max(0.0, incomingDamage) * (1.0 - clampedReduction);
    }

    public static double giantFireballDamage(double attackDamage) {
        return giantFireballDamage(attackDamage, 1.50);
    }

    public static double giantFireballDamage(double attackDamage, double damageMultiplier) {
        return Math.max(0.0, attackDamage) * Math.max(0.0, damageMultiplier);
    }

    public static int giantFireballExtraProjectiles(boolean inTantrum) {
        return inTantrum ? 1 : 0;
    }

    public static double mistDamage(double attackDamage) {
        return mistDamage(attackDamage, 0.20);
    }

    public static double mistDamage(double attackDamage, double damageMultiplier) {
        return Math.max(0.0, attackDamage) * Math.max(0.0, damageMultiplier);
    }

    public static double fireballDamageScale(double distanceFromCenter, double radius) {
        double nonNegativeRadius = Math.max(0.0, radius);
        if (nonNegativeRadius == 0.0) {
            // With zero radius, only a hit exactly at the centre takes full damage.
            return distanceFromCenter <= 0.0 ? 1.0 : 0.0;
        }
        double normalizedDistance = Math.max(0.0, distanceFromCenter) / nonNegativeRadius;
        if (normalizedDistance > 1.0) {
            return 0.0;
        }
        // Falloff is linear, from 1.0 at the centre to 0.5 at the edge. For example, distance 2
        // with radius 4 gives 0.75.
        return 1.0 - normalizedDistance * 0.5;
    }

    public static double fireballDamage(double attackDamage, double distanceFromCenter, double radius) {
        // An attack damage of 10 becomes 15 for the giant fireball, and times 0.75 at half radius
        // that gives 11.25.
        return giantFireballDamage(attackDamage) * fireballDamageScale(distanceFromCenter, radius);
    }

    public static double aabbDistanceFromCenter(double deltaX, double deltaY, double deltaZ) {
        // Takes the largest single-axis offset, so the area is a cube rather than a sphere.
        return Math.max(Math.abs(deltaX), Math.max(Math.abs(deltaY), Math.abs(deltaZ)));
    }

    public static boolean trapAffectsOffensiveMode(int trapCounter, int activeStartTick, int activeEndTick,
                                                   double durationMultiplier) {
        int activeDuration = Math.max(0, activeEndTick - activeStartTick);
        // The multiplier is clamped to 0..1, so it can only shorten the window. With start 20, end
        // 60 and 0.5, the window ends at 40.
        int effectiveDuration = (int) Math.ceil(activeDuration * Math.max(0.0, Math.min(1.0, durationMultiplier)));
        return trapCounter < activeStartTick + effectiveDuration;
    }

    public static boolean isIntervalPulse(int elapsedTicks, int intervalTicks) {
        // The +1 puts the pulse on the last tick of each interval. With interval 20, elapsed 19
        // pulses and elapsed 0 does not.
        return (Math.max(0, elapsedTicks) + 1) % Math.max(1, intervalTicks) == 0;
    }
}
