/*
 * Pure static rules for Lich combat: phase-change tests, damage scaling, shield bash outcomes,
 * cruise length, summon and parry checks, and a horizontal corridor hit test. Inputs are clamped
 * rather than rejected, and no state is kept.
 */
package com.cyvebex.bossrefactortf.boss.lich;

public final class LichCombatRules {
    private LichCombatRules() {
    }

    public static boolean shouldEnterSecondPhase(boolean secondPhase, boolean shieldJustBroke) {
        return !secondPhase && shieldJustBroke;
    }

    public static boolean shouldEnterSecondPhase(
            boolean secondPhase,
            boolean customClone,
            int previousShieldLayers,
            int currentShieldLayers) {
        // A custom clone never triggers the change. Example: previous 2 and current 0 gives true,
        // while previous -1 gives false. Previous 0 with current 0 also passes, because the first
        // test is ">= 0".
        return !customClone
                && !secondPhase
                && previousShieldLayers >= 0
                && currentShieldLayers <= 0;
    }

    public static double shieldDamageMultiplier(int shieldLayers, double reductionPerLayer) {
        // Negative layers or reductions count as 0, and total reduction is capped at 1. Example: 3
        // layers at 0.25 leave a multiplier of 0.25, while 5 layers leave 0.
        double reduction = Math.max(0.0D, reductionPerLayer) * Math.max(0, shieldLayers);
        return 1.0D - Math.min(1.0D, reduction);
    }

    public static double damageAfterShieldReduction(double damage, int shieldLayers, double reductionPerLayer) {
        return Math.max(0.0D, damage) * shieldDamageMultiplier(shieldLayers, reductionPerLayer);
    }

    public static double meleeMagicDamage(double attackDamage, double multiplier) {
        return Math.max(0.0D, attackDamage) * Math.max(0.0D, multiplier);
    }

    public static double shieldBashDamage(
            double attackDamage,
            double damageMultiplier,
            double shieldMultiplier,
            boolean empowered) {
        double damage = Math.max(0.0D, attackDamage) * Math.max(0.0D, damageMultiplier);
        // Example: attack damage 6 with multiplier 1.5 gives 9, and empowered with shield
        // multiplier 2 gives 18.
        return empowered ? damage * Math.max(0.0D, shieldMultiplier) : damage;
    }

    /**
     * Same result as the overload above; only the position of the boolean differs.
     */
    public static double shieldBashDamage(
            double attackDamage,
            double damageMultiplier,
            boolean empowered,
            double shieldMultiplier) {
        return shieldBashDamage(attackDamage, damageMultiplier, shieldMultiplier, empowered);
    }

    public record ShieldBashHitDecision(boolean dealsDamage, boolean appliesKnockback) {
    }

    public static ShieldBashHitDecision shieldBashHitDecision(boolean shieldBlocked, boolean parried) {
        // Knockback always applies. Damage applies only when the bash was neither blocked by a
        // shield nor parried.
        return new ShieldBashHitDecision(!shieldBlocked && !parried, true);
    }

    public static int cruiseTicks(int minimum, int maximum, double roll) {
        // Example: minimum 40 and maximum 20 give the range 20 to 40. A roll of 0.5 yields 20 +
        // floor(10.5) = 30, and a roll of 1.0 is clamped just below 1, yielding 40.
        int lower = Math.max(1, Math.min(minimum, maximum));
        int upper = Math.max(lower, Math.max(minimum, maximum));
        double clamped = Math.max(0.0D, Math.min(Math.nextDown(1.0D), roll));
        return lower + (int) Math.floor(clamped * (upper - lower + 1));
    }

    public static boolean shouldSummonClone(
            boolean secondPhase,
            boolean customClone,
            boolean hasLivingClone,
            int summonCooldown) {
        // A clone is summoned only in the second phase, by a Lich that is not itself a custom
        // clone, with no living clone and the cooldown spent.
        return secondPhase && !customClone && !hasLivingClone && summonCooldown <= 0;
    }

    public static boolean isCurrentAttackParryable(LichActionState actionState) {
        // Only the shield bash windup can be parried.
        return actionState == LichActionState.SHIELD_BASH_WINDUP;
    }

    // Tests a target against a horizontal corridor starting at the origin and running along the locked direction.
    public static boolean intersectsLockedCorridor(
            double targetX,
            double targetMinY,
            double targetMaxY,
            double targetZ,
            double targetWidth,
            double originX,
            double originY,
            double originZ,
            double directionX,
            double directionZ,
            double length,
            double halfWidth,
            double height) {
        double directionLength = Math.hypot(directionX, directionZ);
        if (directionLength < 1.0E-8D) {
            return false;
        }
        double normalizedX = directionX / directionLength;
        double normalizedZ = directionZ / directionLength;
        double deltaX = targetX - originX;
        double deltaZ = targetZ - originZ;
        // forward is the distance along the heading, and sideways is the distance from its
        // centerline.
        double forward = deltaX * normalizedX + deltaZ * normalizedZ;
        double sideways = Math.abs(deltaX * -normalizedZ + deltaZ * normalizedX);
        // This widens a square footprint projected on the heading. Example: width 1 gives radius
        // 0.5 along an axis, and about 0.71 on a 45-degree heading.
        double targetRadius = Math.max(0.0D, targetWidth) * 0.5D * (Math.abs(normalizedX) + Math.abs(normalizedZ));
        double corridorLength = Math.max(0.0D, length);
        double corridorHalfWidth = Math.max(0.0D, halfWidth);
        double corridorHeight = Math.max(0.0D, height);
        // The vertical test overlaps [targetMinY, targetMaxY] with [originY, originY + height]. A
        // zero heading was already rejected above.
        return forward + targetRadius >= 0.0D
                && forward - targetRadius <= corridorLength
                && sideways <= corridorHalfWidth + targetRadius
                && targetMaxY >= originY
                && targetMinY <= originY + corridorHeight;
    }

    public static boolean isInsideShieldBashRectangle(
            double targetX,
            double targetY,
            double targetZ,
            double originX,
            double originY,
            double originZ,
            double directionX,
            double directionZ,
            double length,
            double halfWidth,
            double height) {
        // The point is passed as a zero-width target with equal min and max Y.
        return intersectsLockedCorridor(
                targetX,
                targetY,
                targetY,
                targetZ,
                0.0D,
                originX,
                originY,
                originZ,
                directionX,
                directionZ,
                length,
                halfWidth,
                height
        );
    }
}
