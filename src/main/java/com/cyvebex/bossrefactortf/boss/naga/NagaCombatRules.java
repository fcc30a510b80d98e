/*
 * Decision and geometry helpers for naga combat that take only plain numbers and enums: stun and
 * phase checks, cruise timing, skill choice, circle and corridor tests, orbit shrinking, cloud
 * placement, color scaling and the fire snake's active and cooldown cycle.
 */
package com.cyvebex.bossrefactortf.boss.naga;

import java.util.ArrayList;
import java.util.List;

public final class NagaCombatRules {
    private NagaCombatRules() {
    }

    public static boolean isStunned(NagaActionState state) {
        return state == NagaActionState.STUNNED;
    }

    public static boolean shouldEnterStunnedState(boolean secondPhase, boolean stunImmunityVisible) {
        // Stun always applies in the first phase, and in the second phase only while stun immunity
        // is not visible.
        return !secondPhase || !stunImmunityVisible;
    }

    public static boolean isSecondPhase(float health, float maxHealth, double threshold) {
        // Zero or negative max health never counts as the second phase, which also avoids dividing
        // by zero. For example, 90 of 200 health with threshold 0.5 gives 0.45, so the naga is in
        // the second phase.
        return maxHealth > 0.0F && health / maxHealth < threshold;
    }

    public static boolean suppressesExternalParryStun(NagaActionState state, boolean secondPhase, boolean stunImmunityVisible) {
        return switch (state) {
            // Every windup, flight, impact, charge and projectile action suppresses the stun;
            // IDLE, CRUISING and STUNNED do not.
            case CHARGE_WINDUP, CHARGE, POUNCE_WINDUP, POUNCE_FLIGHT, POUNCE_IMPACT, VENOM_WINDUP, VENOM_PROJECTILE -> true;
            default -> false;
        };
    }

    public static boolean isChargeShieldBlock(NagaActionState state, boolean usingShield, boolean blocking) {
        // Only a shield that is both in use and blocking during CHARGE itself counts, not during
        // CHARGE_WINDUP.
        return state == NagaActionState.CHARGE && usingShield && blocking;
    }

    /**
     * Normalises the configured cruise-duration bounds and scales a random roll
     * in the range {@code [0, 1)} into the inclusive tick range.
     */
    public static int cruiseTicks(int minimumConfigured, int maximumConfigured, double random01) {
        // Swapped bounds are put in order and the lower one is raised to at least 1. For example,
        // 40 and 20 give min 20 and max 40.
        int min = Math.max(1, Math.min(minimumConfigured, maximumConfigured));
        int max = Math.max(min, Math.max(minimumConfigured, maximumConfigured));
        // Keeping the roll below 1.0 stops a roll of exactly 1 from landing on max + 1.
        double clampedRandom = Math.max(0.0D, Math.min(Math.nextDown(1.0D), random01));
        // For example, min 20, max 40 and a roll of 0.5 give 20 + floor(0.5 * 21) = 30.
        return min + (int) Math.floor(clampedRandom * (max - min + 1));
    }

    /**
     * Selects one skill from the ready set that differs from the previous one.
     * The random value is mapped with {@link Math#floorMod(int, int)} so any
     * integer, including negative ones, picks a valid entry.
     */
    public static NagaSkill nextSkill(
        NagaSkill previous,
        boolean chargeReady,
        boolean pounceReady,
        boolean venomReady,
        int randomChoice
    ) {
        // The previous skill is left out, so a skill never runs twice in a row. If only the
        // previous skill is ready, the result is NONE.
        List<NagaSkill> choices = new ArrayList<>(3);
        addIfReady(choices, NagaSkill.CHARGE, previous, chargeReady);
        addIfReady(choices, NagaSkill.POUNCE, previous, pounceReady);
        addIfReady(choices, NagaSkill.VENOM_BREATH, previous, venomReady);
        if (choices.isEmpty()) {
            return NagaSkill.NONE;
        }
        // For example, with choices CHARGE and VENOM_BREATH, a value of -3 gives floorMod 1, so
        // VENOM_BREATH is chosen.
        return choices.get(Math.floorMod(randomChoice, choices.size()));
    }

    public static boolean isInsideCircle(
        double x,
        double z,
        double centreX,
        double centreZ,
        double radius
    ) {
        double dx = x - centreX;
        double dz = z - centreZ;
        // Compares squared distances, so a point exactly on the edge counts as inside and no
        // square root is needed.
        return dx * dx + dz * dz <= radius * radius;
    }

    /**
     * Returns whether a horizontal point lies inside a corridor projected from
     * {@code originX/Z} towards {@code directionX/Z}. Corridor coordinates from
     * zero through {@code length} measure distance along the normalised
     * direction, so points behind the origin are outside the corridor.
     */
    public static boolean isInsideCorridor(
        double x,
        double z,
        double originX,
        double originZ,
        double directionX,
        double directionZ,
        double length,
        double width
    ) {
        double directionLength = Math.hypot(directionX, directionZ);
        // A zero direction defines no corridor, so nothing is inside.
        if (directionLength == 0.0D) {
            return false;
        }
        double normalizedX = directionX / directionLength;
        double normalizedZ = directionZ / directionLength;
        double deltaX = x - originX;
        double deltaZ = z - originZ;
        double alongRange = deltaX * normalizedX + deltaZ * normalizedZ;
        // Projects the offset onto the direction for distance along it, and onto its perpendicular
        // for sideways distance. For example, direction (1, 0), offset (3, 2), length 5 and width
        // 4 give along 3 and sideways 2, which is inside, right on the edge.
        double lateralDistance = Math.abs(deltaX * -normalizedZ + deltaZ * normalizedX);
        return alongRange >= 0.0D
            && alongRange <= length
            && lateralDistance <= width * 0.5D;
    }

    /**
     * Interpolates between two orbit radii. {@code durationTicks <= 0} snaps
     * directly to the completed radius; time progress is clamped at its
     * endpoints.
     */
    public static double shrinkingOrbitRadius(
        int elapsedTicks,
        int durationTicks,
        double startRadius,
        double endRadius
    ) {
        // For example, 5 of 20 ticks from radius 8 to radius 4 gives 8 + (-4) * 0.25 = 7.
        double progress = durationTicks <= 0
            ? 1.0D
            : Math.max(0.0D, Math.min(1.0D, elapsedTicks / (double) durationTicks));
        return startRadius + (endRadius - startRadius) * progress;
    }

    public record HorizontalPoint(double x, double z) {
    }

    /**
     * Places a cloud centre outside the target's horizontal bounds, stepping
     * back against the given direction past the bounding surface plus the
     * extra distance.
     */
    public static HorizontalPoint blockedCloudCenter(
        double shieldCenterX,
        double shieldCenterZ,
        double shieldHalfX,
        double shieldHalfZ,
        double directionX,
        double directionZ,
        double additionalDistance
    ) {
        double directionLength = Math.hypot(directionX, directionZ);
        if (directionLength == 0.0D) {
            return new HorizontalPoint(shieldCenterX, shieldCenterZ);
        }
        double normalizedX = directionX / directionLength;
        double normalizedZ = directionZ / directionLength;

        // For each axis, this is the distance along the direction to that face of the box. An axis
        // the direction barely moves along gets infinity, so it never limits the result.
        double distanceToSurfaceX = Math.abs(normalizedX) < 1.0E-12D
            ? Double.POSITIVE_INFINITY
            : Math.max(0.0D, shieldHalfX) / Math.abs(normalizedX);
        double distanceToSurfaceZ = Math.abs(normalizedZ) < 1.0E-12D
            ? Double.POSITIVE_INFINITY
            : Math.max(0.0D, shieldHalfZ) / Math.abs(normalizedZ);
        // The nearer face is where the ray leaves the box. For example, direction (1, 0), half
        // size X 0.5 and extra 1 give surface 0.5 and forward 1.5.
        double surfaceDistance = Math.min(distanceToSurfaceX, distanceToSurfaceZ);
        double forwardDistance = surfaceDistance + Math.max(0.0D, additionalDistance);
        // Subtracting steps back against the direction. In the example above, the centre lands 1.5
        // toward negative x from the shield centre.
        return new HorizontalPoint(
            shieldCenterX - normalizedX * forwardDistance,
            shieldCenterZ - normalizedZ * forwardDistance
        );
    }

    public static float normalizeColorChannel(int value) {
        // The value is clamped to 0 to 255 first, so 300 gives 1.0 and -5 gives 0.0.
        return Math.max(0, Math.min(255, value)) / 255.0F;
    }

    public static boolean isFireSnakeVisualActive(int remainingTicks) {
        return remainingTicks > 0;
    }

    public record FireSnakeCycle(int activeTicks, int cooldownTicks, boolean started, boolean ended) {
    }

    /**
     * Advances the cycle by one tick. Active ticks count down, and reaching zero sets ended and
     * starts the cooldown. The cooldown then counts down, and when it would reach zero, or was
     * already zero, a new active period of at least one tick starts and sets started. Outside the
     * second phase everything is zeroed. For example, with duration 300 and cooldown 600, active 1
     * becomes 0 with cooldown 600 and ended set, and cooldown 1 becomes active 300 with started
     * set.
     */
    public static FireSnakeCycle advanceFireSnakeCycle(
        boolean secondPhase,
        int remainingActiveTicks,
        int remainingCooldownTicks,
        int durationTicks,
        int cooldownTicks
    ) {
        if (!secondPhase) {
            return new FireSnakeCycle(0, 0, false, false);
        }
        if (remainingActiveTicks > 0) {
            int remainingTicks = remainingActiveTicks - 1;
            return new FireSnakeCycle(
                remainingTicks,
                remainingTicks == 0 ? Math.max(0, cooldownTicks) : 0,
                false,
                remainingTicks == 0
            );
        }
        if (remainingCooldownTicks > 0) {
            int remainingTicks = remainingCooldownTicks - 1;
            if (remainingTicks > 0) {
                return new FireSnakeCycle(0, remainingTicks, false, false);
            }
        }
        return new FireSnakeCycle(Math.max(1, durationTicks), 0, true, false);
    }

    private static void addIfReady(
        List<NagaSkill> choices,
        NagaSkill skill,
        NagaSkill previous,
        boolean ready
    ) {
        if (ready && skill != previous) {
            choices.add(skill);
        }
    }
}
