// Stand-in for Minecraft's math helpers.
package net.minecraft.util;

public final class Mth {
    public static final float f_144830_ = (float) Math.PI;

    private Mth() {
    }

    public static int m_14107_(double value) { return (int) Math.floor(value); }
    public static int m_14165_(double value) { return (int) Math.ceil(value); }
    public static int m_14167_(float value) { return (int) Math.ceil(value); }
    /**
     * Exact Math.sin here, and Math.cos below; Minecraft reads both from a precomputed table, so
     * results differ slightly.
     */
    public static float m_14031_(float radians) { return (float) Math.sin(radians); }
    public static float m_14089_(float radians) { return (float) Math.cos(radians); }
    public static float m_14116_(float value) { return (float) Math.sqrt(value); }
    public static int m_14045_(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }
    /**
     * Plain Math.atan2 here, where Minecraft's Mth.atan2 is a faster approximation.
     */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static float m_14154_(float value) { return Math.abs(value); }
    public static double m_14005_(double a, double b) { return Math.max(Math.abs(a), Math.abs(b)); }

    /** Wraps an angle in degrees into [-180, 180). */
    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    public static double m_14175_(double degrees) {
        double wrapped = degrees % 360.0D;
        if (wrapped >= 180.0D) wrapped -= 360.0D;
        if (wrapped < -180.0D) wrapped += 360.0D;
        return wrapped;
    }

    /** Moves an angle toward another by at most the given step. */
    public static float m_14148_(float from, float to, float step) {
        float delta = m_14177_(to - from);
        return from + m_14036_(delta, -step, step);
    }
}
