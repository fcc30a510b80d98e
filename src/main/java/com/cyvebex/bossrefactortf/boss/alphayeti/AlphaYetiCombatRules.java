/*
 * Static arithmetic for the yeti fight: fatigue and imbalance thresholds, the phase check, damage
 * scaling, mapping random rolls to tick counts, a skill rotation that never repeats the previous
 * skill, falling-ice ring geometry and a gravity-and-drag fall model. Most inputs are clamped
 * before use, so negative or out-of-range arguments give bounded results.
 * fallingIceInitialVelocity and fallingIceTravelDistance share FALLING_ICE_GRAVITY and
 * FALLING_ICE_DRAG and are inverses of each other.
 */
package com.cyvebex.bossrefactortf.boss.alphayeti;

public final class AlphaYetiCombatRules {
    public static final int FATIGUE_THRESHOLD = 3;
    public static final int IMBALANCE_THRESHOLD = 3;

    private static final double FALLING_ICE_GRAVITY = 0.04D;
    private static final double FALLING_ICE_DRAG = 0.98D;
    private static final AlphaYetiSkill[] ALL_SKILLS = {
            AlphaYetiSkill.RAMPAGE,
            AlphaYetiSkill.PURSUIT,
            AlphaYetiSkill.STOMP
    };

    private AlphaYetiCombatRules() {
    }

    /**
     * Negative stored fatigue counts as zero, so each skill lands at least at 1.
     */
    public static int fatigueAfterSkill(int currentFatigue) {
        return Math.max(0, currentFatigue) + 1;
    }

    /**
     * A pursuit stopped by imbalance costs two points instead of one; from 1 it yields 3, which
     * reaches FATIGUE_THRESHOLD.
     */
    public static int fatigueAfterPursuit(int currentFatigue, boolean stoppedByImbalance) {
        int fatiguedValue = fatigueAfterSkill(currentFatigue);
        return stoppedByImbalance ? fatiguedValue + 1 : fatiguedValue;
    }

    public static boolean shouldRest(int fatigue) {
        return fatigue >= FATIGUE_THRESHOLD;
    }

    public static boolean reachesImbalanceThreshold(int imbalance) {
        return imbalance >= IMBALANCE_THRESHOLD;
    }

    /**
     * Only health strictly below half counts, so 49 of 100 is second phase and 50 is not; a
     * non-positive maxHealth never is.
     */
    public static boolean isSecondPhase(float health, float maxHealth) {
        return maxHealth > 0.0F && health < maxHealth * 0.5F;
    }

    /**
     * Second phase halves the rest with integer division, so 41 base ticks becomes 20.
     */
    public static int restTicks(int baseRestTicks, boolean secondPhase) {
        int base = Math.max(0, baseRestTicks);
        return secondPhase ? base / 2 : base;
    }

    public static double pursuitDamage(double yetiAttackDamage) {
        return Math.max(0.0D, yetiAttackDamage);
    }

    public static double stompDamage(double yetiAttackDamage) {
        return Math.max(0.0D, yetiAttackDamage) * 1.5D;
    }

    public static double fallingIceDamage(double yetiAttackDamage) {
        return Math.max(0.0D, yetiAttackDamage);
    }

    /**
     * Maps a roll in [0,1) onto the inclusive range min..max; capping the roll just below 1 stops
     * it yielding max+1. With 20 and 40, a roll of 0.5 gives 20 + floor(0.5*21) = 30, and 1.0
     * gives 40.
     */
    public static int cruiseTicks(int minTicks, int maxTicks, double normalizedRoll) {
        int min = Math.max(0, minTicks);
        int max = Math.max(min, maxTicks);
        double clampedRoll = Math.max(0.0D, Math.min(Math.nextDown(1.0D), normalizedRoll));
        return min + (int) Math.floor(clampedRoll * (max - min + 1));
    }

    /**
     * Counts choiceIndex down over ALL_SKILLS and skips the previous skill; floorMod keeps
     * negative rolls valid. With PURSUIT last and rawChoice 5, choiceIndex is 1, RAMPAGE lowers it
     * to 0, PURSUIT is skipped and STOMP is returned.
     */
    public static AlphaYetiSkill nextSkill(AlphaYetiSkill lastSkill, int rawChoice) {
        AlphaYetiSkill previous = lastSkill == null ? AlphaYetiSkill.NONE : lastSkill;
        int availableChoices = previous == AlphaYetiSkill.NONE ? 3 : 2;
        int choiceIndex = Math.floorMod(rawChoice, availableChoices);
        for (AlphaYetiSkill skill : ALL_SKILLS) {
            if (skill == previous) {
                continue;
            }
            if (choiceIndex == 0) {
                return skill;
            }
            choiceIndex--;
        }
        return AlphaYetiSkill.RAMPAGE;
    }

    /**
     * Rings are numbered 1..ringCount and spaced evenly out to coneLength; ring 2 of 4 with length
     * 8 has radius 4.
     */
    public static double fallingIceRingRadius(int ringIndex, int ringCount, double coneLength) {
        int count = Math.max(1, ringCount);
        int index = Math.max(1, Math.min(count, ringIndex));
        return Math.max(0.0D, coneLength) * index / count;
    }

    /**
     * Half of one ring spacing, so neighbouring rings meet edge to edge: length 8 with 4 rings
     * gives 1, and ring 2 then spans 3 to 5.
     */
    public static double fallingIceRingHalfWidth(int ringCount, double coneLength) {
        return Math.max(0.0D, coneLength) / Math.max(1, ringCount) * 0.5D;
    }

    /**
     * Both edges are inclusive; the inner edge is floored at 0, so a half-width larger than the
     * radius makes the band reach the centre.
     */
    public static boolean isInsideRing(double horizontalDistance, double ringRadius, double ringHalfWidth) {
        double distance = Math.max(0.0D, horizontalDistance);
        double innerRadius = Math.max(0.0D, ringRadius - Math.max(0.0D, ringHalfWidth));
        double outerRadius = Math.max(innerRadius, ringRadius + Math.max(0.0D, ringHalfWidth));
        return distance >= innerRadius && distance <= outerRadius;
    }

    /**
     * True on the last tick of each interval counted from tick 0: with an interval of 20, ticks
     * 19, 39 and 59 pulse. An interval below 1 counts as 1 and pulses every tick.
     */
    public static boolean isIntervalPulse(int tick, int intervalTicks) {
        int safeTick = Math.max(0, tick);
        int safeInterval = Math.max(1, intervalTicks);
        return (safeTick + 1) % safeInterval == 0;
    }

    /**
     * The small offset absorbs floating error, so feet at 63.999999 floor to 64 rather than 63.
     */
    public static double blockDestructionMinimumY(double bossFeetY) {
        return Math.floor(bossFeetY + 0.00001D);
    }

    /**
     * Solves the step of fallingIceTravelDistance in closed form, so falling for impactTicks
     * covers about spawnHeight; a negative result means downward. Height 2 over 1 tick gives
     * -1.96, and one step then travels 2.
     */
    public static double fallingIceInitialVelocity(double spawnHeight, int impactTicks) {
        double startHeight = Math.max(0.0D, spawnHeight);
        int ticks = Math.max(1, impactTicks);
        double dragToPower = Math.pow(FALLING_ICE_DRAG, ticks);
        // steady-state falling speed after drag and per-tick movement under gravity and drag
        double terminalPostTickVelocity = 1.9599999999999982D;
        double terminalMovement = 1.9999999999999982D;
        return (terminalMovement * ticks - startHeight) * (1.0D - FALLING_ICE_DRAG) / (1.0D - dragToPower)
                - terminalPostTickVelocity;
    }

    /**
     * Each tick subtracts gravity, moves by the new velocity and then applies drag; downward
     * motion adds positive distance.
     */
    public static double fallingIceTravelDistance(double initialVelocity, int ticks) {
        double velocity = initialVelocity;
        double distance = 0.0D;
        for (int tick = 0; tick < Math.max(0, ticks); tick++) {
            velocity -= FALLING_ICE_GRAVITY;
            distance -= velocity;
            velocity *= FALLING_ICE_DRAG;
        }
        return distance;
    }
}
