// Stand-in for Minecraft's random source, over java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * A final class over java.util.Random; Minecraft's RandomSource is an interface with its own
 * generators.
 */
public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        random = new Random(seed);
    }

    public static RandomSource m_216327_() {
        return new RandomSource(System.nanoTime());
    }

    public static RandomSource m_216335_(long seed) {
        return new RandomSource(seed);
    }

    public int m_188502_() { return random.nextInt(); }
    public int m_188503_(int bound) { return random.nextInt(bound); }
    public int m_216339_(int min, int maxExclusive) { return min + random.nextInt(maxExclusive - min); }
    public int m_216332_(int min, int maxInclusive) { return min + random.nextInt(maxInclusive - min + 1); }
    public long m_188505_() { return random.nextLong(); }
    public boolean m_188499_() { return random.nextBoolean(); }
    public float m_188501_() { return random.nextFloat(); }
    public double m_188500_() { return random.nextDouble(); }
    public double m_188583_() { return random.nextGaussian(); }
}
