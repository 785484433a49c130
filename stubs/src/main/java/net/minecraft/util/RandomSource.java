// Stand-in for Minecraft's net.minecraft.util.RandomSource.
package net.minecraft.util;

import java.util.Random;

/** A seeded pseudo-random source (java.util.Random underneath). */
public class RandomSource {
    /**
     * A concrete class in this stub; Minecraft's RandomSource is an interface.
     */
    private final Random random;

    protected RandomSource(long seed) { this.random = new Random(seed); }

    public static RandomSource create() { return new RandomSource(new Random().nextLong()); }
    public static RandomSource create(long seed) { return new RandomSource(seed); }

    public int nextInt() { return random.nextInt(); }
    public int nextInt(int bound) { return random.nextInt(bound); }
    public long nextLong() { return random.nextLong(); }
    public float nextFloat() { return random.nextFloat(); }
    public double nextDouble() { return random.nextDouble(); }
    public boolean nextBoolean() { return random.nextBoolean(); }
}
