// Stand-in for Minecraft's net.minecraft.world.level.levelgen.PositionalRandomFactory.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

/** Hands out a random stream fixed by (seed, position). */
public record PositionalRandomFactory(long seed) {
    public RandomSource at(int x, int y, int z) {
        long h = seed ^ x * 3129871L ^ (long) z * 116129781L ^ y * 0x9E3779B97F4A7C15L;
        return RandomSource.create(h * h * 42317861L + h * 11L);
    }
}
