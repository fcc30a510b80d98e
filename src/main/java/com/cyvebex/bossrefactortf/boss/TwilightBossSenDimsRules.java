/*
 * Numeric rules for the Leader health scale and parried damage, used by the event code.
 */
package com.cyvebex.bossrefactortf.boss;

public final class TwilightBossSenDimsRules {
    public static final String SENDIMS_HEALTH_MODIFIER_NAME = "sbsd.leader.health";
    public static final double MAXIMUM_HEALTH_MULTIPLIER = 6.0D;
    /**
     * Stored as multiplier minus one because MULTIPLY_TOTAL applies 1 + amount: 6.0 gives 5.0.
     */
    public static final double MAXIMUM_HEALTH_MODIFIER_AMOUNT =
            MAXIMUM_HEALTH_MULTIPLIER - 1.0D;
    public static final double PARRIED_DAMAGE_MULTIPLIER = 5.0D;

    private TwilightBossSenDimsRules() { }

    public static double scaledMaximumHealth(double unscaledMaximumHealth) {
        // Negative input is clamped to zero: 100 gives 600, and -5 gives 0.
        return Math.max(0.0D, unscaledMaximumHealth) * MAXIMUM_HEALTH_MULTIPLIER;
    }

    public static double parriedDamage(double incomingDamage) {
        return Math.max(0.0D, incomingDamage) * PARRIED_DAMAGE_MULTIPLIER;
    }

    public static boolean isSenDimsHealthModifier(
            String name, double amount, boolean multiplyTotal) {
        // The amount is compared with a 1e-9 tolerance so a 5.0 read back as a double still
        // matches; the name must match exactly.
        return SENDIMS_HEALTH_MODIFIER_NAME.equals(name)
                && Math.abs(amount - MAXIMUM_HEALTH_MODIFIER_AMOUNT) < 1.0E-9D
                && multiplyTotal;
    }

    public static float healthAfterScaleRemoval(
            float currentHealth, float scaledMaximumHealth, float restoredMaximumHealth) {
        // A zero or negative maximum gives zero health instead of a division by zero.
        if (scaledMaximumHealth <= 0.0F || restoredMaximumHealth <= 0.0F) return 0.0F;
        // The fraction is clamped to 0..1: health 300 of 600 restored to 100 gives 50, while 700
        // of 600 gives the full 100.
        double healthFraction = Math.max(0.0D, Math.min(1.0D,
                currentHealth / scaledMaximumHealth));
        return (float) (restoredMaximumHealth * healthFraction);
    }
}
