/*
 * Game-free arithmetic behind the boss's combat decisions: second-phase detection, second-phase
 * scaling of windups, damage and speed, reduction of damage from distant sources, random cruise
 * lengths, stomp selection from a roll the caller supplies, sweep repeat and stomp counts, and a
 * horizontal arc test. Most inputs are clamped first, so negative or out-of-range config values
 * fall back to zero, one or the nearest bound. As a result, these inputs never yield negative
 * results.
 */
package com.cyvebex.bossrefactortf.boss.minoshroom;

public final class MinoshroomCombatRules {
    private static final String STOMP_DAMAGE_TYPE_PATH = "minoshroom_stomp";

    private MinoshroomCombatRules() {}

    public static boolean isSecondPhase(float health, float maximumHealth, double healthFraction) {
        // Example: with maximum health 200 and fraction 0.5, the boss is in the second phase below
        // 100 health, and a maximum of zero never counts as second phase.
        return maximumHealth > 0.0F && health < maximumHealth * clamp(healthFraction, 0.0, 1.0);
    }

    public static int windupTicks(int configuredTicks, boolean secondPhase, double phaseMultiplier) {
        int ticks = Math.max(0, configuredTicks);

        // Rounding up means a shortened windup never loses a partial tick: 15 ticks at multiplier
        // 0.7 gives ceil(10.5) = 11.
        return secondPhase ? (int) Math.ceil(ticks * Math.max(0.0, phaseMultiplier)) : ticks;
    }

    public static double skillDamage(double attackDamage, double skillMultiplier, boolean secondPhase, double phaseMultiplier) {
        double damage = Math.max(0.0, attackDamage) * Math.max(0.0, skillMultiplier);

        return secondPhase ? damage * Math.max(0.0, phaseMultiplier) : damage;
    }

    public static double navigationSpeed(double configuredSpeed, boolean secondPhase, double phaseMultiplier) {
        double speed = Math.max(0.0, configuredSpeed);

        return secondPhase ? speed * Math.max(0.0, phaseMultiplier) : speed;
    }

    public static double reducedDamage(double amount, double sourceDistance, double reductionRadius, double reductionFraction) {
        double nonNegativeAmount = Math.max(0.0, amount);
        // Sources at or inside the radius deal full damage; only sources beyond it are reduced by
        // the clamped fraction.
        if (sourceDistance <= Math.max(0.0, reductionRadius)) {
            return nonNegativeAmount;
        }

        return nonNegativeAmount * (1.0 - clamp(reductionFraction, 0.0, 1.0));
    }

    public static int cruiseTicks(int minimumTicks, int maximumTicks, double roll) {
        int minimum = Math.max(0, minimumTicks);
        int maximum = Math.max(minimum, maximumTicks);
        // Capping the roll just below 1 keeps the result within the range, both bounds included.
        // With minimum 20 and maximum 40, a roll of 0.5 gives 20 + floor(10.5) = 30, and a roll of
        // 1 gives 40.
        double clampedRoll = clamp(roll, 0.0, Math.nextDown(1.0));

        return minimum + (int) Math.floor(clampedRoll * (maximum - minimum + 1));
    }

    public static boolean shouldUseStomp(double targetDistance, double stompRadius) {
        return Math.max(0.0, targetDistance) <= Math.max(0.0, stompRadius);
    }

    public static boolean shouldSelectStomp(double targetDistance, double stompRadius, double selectionProbability, double roll) {
        // The roll matters only when the target is within the stomp radius; with probability 0.3,
        // a roll of 0.2 picks the stomp and 0.3 does not.
        return shouldUseStomp(targetDistance, stompRadius)
                && clamp(roll, 0.0, Math.nextDown(1.0)) < clamp(selectionProbability, 0.0, 1.0);
    }

    public static boolean shouldDamageWithStomp(boolean targetOnGround, double targetDistance, double stompRadius) {
        return targetOnGround && shouldUseStomp(targetDistance, stompRadius);
    }

    public static int blockDestructionMinimumY(double feetY) {
        // The small epsilon keeps a height a hair above a whole number at that number: 64.000001
        // gives 64, while 64.3 gives 65.
        return (int) Math.ceil(feetY - 1.0e-5);
    }

    public static String stompDamageTypePath() {
        return STOMP_DAMAGE_TYPE_PATH;
    }

    public static boolean shouldRepeatSweep(int completedRounds, int maximumRepeats, boolean secondPhase,
            int secondPhaseMinimumRounds, double repeatProbability, double roll) {
        int completed = Math.max(0, completedRounds);
        // The number of allowed rounds is the repeats plus one, and at least one; for example,
        // maximumRepeats 2 allows 3 rounds.
        int maximumRounds = Math.max(1, Math.max(0, maximumRepeats) + 1);
        if (completed >= maximumRounds) {
            return false;
        }

        int minimumRounds = secondPhase ? Math.max(1, secondPhaseMinimumRounds) : 1;
        // Rounds below the minimum repeat without a roll, and the maximum caps that minimum.
        // Example in the second phase with minimum 2 and maximum 3 rounds: completed 1 repeats,
        // completed 2 rolls, and completed 3 stops.
        if (completed < Math.min(minimumRounds, maximumRounds)) {
            return true;
        }

        return clamp(roll, 0.0, Math.nextDown(1.0)) < clamp(repeatProbability, 0.0, 1.0);
    }

    public static int stompCount(boolean secondPhase, int secondPhaseCount) {
        return secondPhase ? Math.max(1, secondPhaseCount) : 1;
    }

    public static double halfAngleDegrees(double fullArcDegrees) {
        // A full arc of 90 gives a half angle of 45; values outside 0 to 360 are clamped first.
        return clamp(fullArcDegrees, 0.0, 360.0) * 0.5;
    }

    public static boolean isInsideArc(double originX, double originZ, double directionX, double directionZ,
            double targetX, double targetZ, double radius, double halfAngleDegrees) {
        double offsetX = targetX - originX;
        double offsetZ = targetZ - originZ;
        double distanceSquared = offsetX * offsetX + offsetZ * offsetZ;
        double nonNegativeRadius = Math.max(0.0, radius);

        if (distanceSquared > nonNegativeRadius * nonNegativeRadius) {
            return false;
        }
        // A target at the origin counts as inside the arc whatever the direction.
        if (distanceSquared <= 1.0e-12) {
            return true;
        }

        double directionLength = Math.sqrt(directionX * directionX + directionZ * directionZ);
        // A zero-length direction has no facing, so no target away from the origin can be inside.
        if (directionLength <= 1.0e-12) {
            return false;
        }

        double targetLength = Math.sqrt(distanceSquared);
        double dot = (offsetX * directionX + offsetZ * directionZ) / (targetLength * directionLength);
        double minimumDot = Math.cos(Math.toRadians(clamp(halfAngleDegrees, 0.0, 180.0)));

        // The test compares cosines: a half angle of 45 needs a dot of at least about 0.707. The
        // 1e-12 tolerance admits targets lying exactly on the edge despite rounding.
        return dot + 1.0e-12 >= minimumDot;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
