package com.cyvebex.bossrefactortf.telegraph;

/**
 * The area an attack is about to hit, with its windup progress from 0 to 1. Direction is
 * horizontal only. A telegraph built without an origin is drawn relative to its entity; its origin
 * fields hold NaN.
 */
public record AttackTelegraph(
        AttackTelegraphShape shape,
        float originX,
        float originY,
        float originZ,
        float directionX,
        float directionZ,
        float length,
        float width,
        float radius,
        float progress) {
    public static final AttackTelegraph NONE =
            new AttackTelegraph(AttackTelegraphShape.NONE, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F);

    public AttackTelegraph(AttackTelegraphShape shape, float directionX, float directionZ,
            float length, float width, float radius, float progress) {
        this(shape, Float.NaN, Float.NaN, Float.NaN, directionX, directionZ, length, width, radius, progress);
    }

    /**
     * Elapsed over total, clamped to [0, 1]; a windup of no ticks is already complete.
     */
    public static float windupProgress(int elapsed, int total) {
        if (total <= 0) return 1.0F;
        return Math.max(0.0F, Math.min(1.0F, (float) elapsed / total));
    }

    public AttackTelegraph withProgress(float newProgress) {
        return new AttackTelegraph(shape, originX, originY, originZ, directionX, directionZ,
                length, width, radius, newProgress);
    }

    public boolean hasLockedOrigin() {
        return !Float.isNaN(originX) && !Float.isNaN(originY) && !Float.isNaN(originZ);
    }
}
