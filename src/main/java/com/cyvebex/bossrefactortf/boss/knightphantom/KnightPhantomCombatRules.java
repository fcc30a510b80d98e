/*
 * Pure arithmetic and geometry for the Knight Phantom changes, with no game state. It covers
 * damage scaling, charge timing and segment counts, queueing decisions, and horizontal positioning
 * inside a circular arena. Negative inputs are clamped to zero and fractions to 0..1, so results
 * never go negative. Positions use x and z only, through HorizontalPoint. clampToArena is the
 * shared last step of avoidanceDestination, and the fallback of straightChargeDestination when the
 * direction is zero.
 */
package com.cyvebex.bossrefactortf.boss.knightphantom;

public final class KnightPhantomCombatRules {
    public static final double ARENA_RADIUS = 10.0;
    /**
     * Squared lengths below this are treated as zero, which guards the divisions by lengths below.
     */
    private static final double EPSILON = 1.0E-8;

    private KnightPhantomCombatRules() {}

    /**
     * Example: 6 knights seen at most and 4 alive gives 2. More living knights than the maximum
     * gives 0, not a negative count.
     */
    public static int fallenKnightCount(int observedMaximum, int livingKnights) {
        return Math.max(0, observedMaximum - Math.max(0, livingKnights));
    }

    /**
     * Example: 3 fallen knights with a bonus of 0.1 gives 1.3. Negative counts or bonuses leave
     * the multiplier at 1.0.
     */
    public static double fallenKnightMultiplier(int fallenKnights, double bonusPerKnight) {
        return 1.0 + Math.max(0, fallenKnights) * Math.max(0.0, bonusPerKnight);
    }

    /**
     * The fire multiplier is applied before the last-knight reduction. Example: 10 damage, fire
     * multiplier 2.0 and reduction 0.25 gives 20, then 15. A reduction of 1 or more yields zero
     * damage.
     */
    public static float incomingDamage(float sourceDamage, boolean fireDamage,
                                       double fireMultiplier, boolean lastKnightActive,
                                       double lastKnightReduction) {
        double damage = Math.max(0.0F, sourceDamage);
        if (fireDamage) damage *= Math.max(0.0, fireMultiplier);
        if (lastKnightActive) damage *= 1.0 - Math.max(0.0, Math.min(1.0, lastKnightReduction));
        return (float) damage;
    }

    /**
     * Both factors are clamped to zero or more before multiplying, so the result is never
     * negative.
     */
    public static float chargeDamage(double chargeDamage, double multiplier) {
        return (float) (Math.max(0.0, chargeDamage) * Math.max(0.0, multiplier));
    }

    /**
     * A negative configured tick count becomes 0, meaning no windup.
     */
    public static int chargeWindupTicks(boolean lastKnight, int normalTicks, int finalKnightTicks) {
        return Math.max(0, lastKnight ? finalKnightTicks : normalTicks);
    }

    /**
     * Raises the remaining segments to at least configuredCharges minus 1 and never lowers them.
     * Example: 1 remaining with 4 configured gives 3, while 5 remaining stays 5.
     */
    public static int lastKnightRemainingChargeSegments(int currentRemainingSegments, int configuredCharges) {
        int minimumSegments = Math.max(0, configuredCharges - 1);
        return Math.max(Math.max(0, currentRemainingSegments), minimumSegments);
    }

    public static boolean chargeHandoffReady(long currentGameTime, long readyGameTime) {
        // Inclusive, so the handoff is ready on the exact ready tick.
        return currentGameTime >= readyGameTime;
    }

    public static boolean shouldQueueChargeRoundAfterDeath(boolean configuredAutomatically,
                                                           int activeKnights,
                                                           boolean alreadyQueued) {
        // Queues only when automatic queueing is configured, at least one knight is active, and no
        // round is already queued, which prevents double queueing.
        return configuredAutomatically && activeKnights > 0 && !alreadyQueued;
    }

    public static boolean shouldMoveToDestination(double currentX, double currentY, double currentZ,
                                                  double destinationX, double destinationY, double destinationZ) {
        // Any NaN or infinite coordinate means no move.
        if (!allFinite(currentX, currentY, currentZ, destinationX, destinationY, destinationZ)) return false;
        double dx = destinationX - currentX;
        double dy = destinationY - currentY;
        double dz = destinationZ - currentZ;
        double distanceSq = dx * dx + dy * dy + dz * dz;
        // A destination within sqrt(EPSILON) of the current position counts as already reached.
        return Double.isFinite(distanceSq) && distanceSq >= EPSILON;
    }

    /**
     * Checks the closest point on the tick's path from previous to current, so a destination
     * passed between two ticks still counts as reached.
     */
    public static boolean movementSegmentReaches(double previousX, double previousY, double previousZ,
                                                 double currentX, double currentY, double currentZ,
                                                 double destinationX, double destinationY, double destinationZ,
                                                 double tolerance) {
        double segmentX = currentX - previousX;
        double segmentY = currentY - previousY;
        double segmentZ = currentZ - previousZ;
        double segmentLengthSq = segmentX * segmentX + segmentY * segmentY + segmentZ * segmentZ;
        double progress = 0.0;

        // For a zero-length segment, progress stays 0 and the previous point is used.
        if (segmentLengthSq >= EPSILON) {
            progress = (
                    (destinationX - previousX) * segmentX
                            + (destinationY - previousY) * segmentY
                            + (destinationZ - previousZ) * segmentZ
            ) / segmentLengthSq;
            // Worked example: previous (0,0,0), current (4,0,0) and destination (2,0.5,0) give
            // progress 0.5, closest point (2,0,0) and error 0.5, so a tolerance of 0.6 returns
            // true.
            progress = Math.max(0.0, Math.min(1.0, progress));
        }

        double closestX = previousX + segmentX * progress;
        double closestY = previousY + segmentY * progress;
        double closestZ = previousZ + segmentZ * progress;
        double errorX = destinationX - closestX;
        double errorY = destinationY - closestY;
        double errorZ = destinationZ - closestZ;
        double allowed = Math.max(0.0, tolerance);
        return errorX * errorX + errorY * errorY + errorZ * errorZ <= allowed * allowed;
    }

    public static HorizontalPoint clampToArena(double x, double z, double centreX, double centreZ, double radius) {
        double allowed = Math.max(0.0, radius);
        double dx = x - centreX;
        double dz = z - centreZ;
        double distanceSq = dx * dx + dz * dz;
        // Points inside the circle come back unchanged. The EPSILON test keeps a point at the
        // centre from dividing by zero when the radius is 0.
        if (distanceSq <= allowed * allowed || distanceSq < EPSILON) {
            return new HorizontalPoint(x, z);
        }
        // Scales the point onto the circle along the ray from the centre. Example: centre (0,0),
        // radius 10 and point (20,0) give scale 0.5, so the result is (10,0).
        double scale = allowed / Math.sqrt(distanceSq);
        return new HorizontalPoint(centreX + dx * scale, centreZ + dz * scale);
    }

    /**
     * Moves from the origin along the charge direction by up to the requested distance,
     * stopping where the charge line leaves the circular arena.
     */
    public static HorizontalPoint straightChargeDestination(double originX, double originZ,
                                                            double directionX, double directionZ,
                                                            double requestedDistance,
                                                            double centreX, double centreZ, double radius) {
        double directionLengthSq = directionX * directionX + directionZ * directionZ;
        if (directionLengthSq < EPSILON) {
            return clampToArena(originX, originZ, centreX, centreZ, radius);
        }

        double inverseLength = 1.0 / Math.sqrt(directionLengthSq);
        double unitX = directionX * inverseLength;
        double unitZ = directionZ * inverseLength;
        double fromCentreX = originX - centreX;
        double fromCentreZ = originZ - centreZ;
        double allowed = Math.max(0.0, radius);

        // t^2 + 2(O.D)t + |O|^2 - r^2 = 0.
        double projection = fromCentreX * unitX + fromCentreZ * unitZ;
        // This is the quarter discriminant of the ray–circle equation above, using the unit
        // direction. Example: an origin at the centre with radius 10 gives projection 0,
        // discriminant 100 and a boundary of 10.
        double discriminant = projection * projection
                + allowed * allowed
                - fromCentreX * fromCentreX
                - fromCentreZ * fromCentreZ;
        // When the ray misses the circle, or the exit lies behind an origin outside the arena, the
        // distance is 0 and the origin is returned unclamped.
        double boundaryDistance = discriminant <= 0.0
                ? 0.0
                : Math.max(0.0, -projection + Math.sqrt(discriminant));
        // Example: a request of 15 against a boundary of 10 moves 10.
        double distance = Math.min(Math.max(0.0, requestedDistance), boundaryDistance);
        return new HorizontalPoint(originX + unitX * distance, originZ + unitZ * distance);
    }

    public static HorizontalPoint avoidanceDestination(double knightX, double knightZ,
                                                       double playerX, double playerZ,
                                                       double destinationX, double destinationZ,
                                                       double centreX, double centreZ,
                                                       double distance, double radius, int parityPreference) {
        // Picks a point at the given distance from the player, in the direction from the player to
        // the Knight.
        double allowed = Math.max(0.0, distance);
        double awayX = knightX - playerX;
        double awayZ = knightZ - playerZ;
        double lengthSq = awayX * awayX + awayZ * awayZ;

        // If the Knight stands on the player, use the direction from the player to the original destination.
        if (lengthSq < EPSILON) {
            awayX = destinationX - playerX;
            awayZ = destinationZ - playerZ;
            lengthSq = awayX * awayX + awayZ * awayZ;
        }

        // Then fall back to the direction towards the arena centre, and finally to a
        // fixed angle derived from the side seed.
        if (lengthSq < EPSILON) {
            awayX = centreX - playerX;
            awayZ = centreZ - playerZ;
            lengthSq = awayX * awayX + awayZ * awayZ;
        }
        if (lengthSq < EPSILON) {
            // Parity 0 to 5 picks one of six directions 60 degrees apart; other values wrap onto
            // the same six.
            double angle = parityPreference * Math.PI * 2.0 / 6.0;
            awayX = Math.cos(angle);
            awayZ = Math.sin(angle);
            lengthSq = 1.0;
        }

        double inverseLength = 1.0 / Math.sqrt(lengthSq);
        awayX *= inverseLength;
        awayZ *= inverseLength;

        HorizontalPoint direct = clampToArena(
                playerX + awayX * allowed,
                playerZ + awayZ * allowed,
                centreX,
                centreZ,
                radius
        );
        double rawX = playerX + awayX * allowed;
        double rawZ = playerZ + awayZ * allowed;
        // The clamped point differs from the raw point only when the retreat would leave the
        // arena.
        if (Math.abs(direct.x() - rawX) < EPSILON && Math.abs(direct.z() - rawZ) < EPSILON) {
            return direct;
        }

        // The direct retreat hits the arena edge, so move sideways from the Knight instead,
        // picking the side towards the original destination (or by the seed's parity).
        double tangentX = -awayZ;
        double tangentZ = awayX;
        double destinationFromKnightX = destinationX - knightX;
        double destinationFromKnightZ = destinationZ - knightZ;
        // The sign of this dot product says which side of the retreat line the original
        // destination lies on. When it is zero, even parity picks the positive side and odd parity
        // the negative side.
        double destinationSide = destinationFromKnightX * tangentX + destinationFromKnightZ * tangentZ;
        if (Math.abs(destinationSide) < EPSILON) {
            destinationSide = (parityPreference & 1) == 0 ? 1.0 : -1.0;
        }
        if (destinationSide < 0.0) {
            tangentX = -tangentX;
            tangentZ = -tangentZ;
        }
        // The sidestep is measured from the knight, not the player, and is still clamped to the
        // arena.
        return clampToArena(
                knightX + tangentX * allowed,
                knightZ + tangentZ * allowed,
                centreX,
                centreZ,
                radius
        );
    }

    private static boolean allFinite(double... values) {
        for (double value : values) if (!Double.isFinite(value)) return false;
        return true;
    }

    /**
     * Immutable x/z pair returned by every positioning method.
     */
    public record HorizontalPoint(double x, double z) {}
}
