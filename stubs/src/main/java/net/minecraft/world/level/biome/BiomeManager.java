// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeManager.
package net.minecraft.world.level.biome;

import net.minecraft.world.level.levelgen.RandomState;

/** Reads a level's biomes from its biome source. */
public record BiomeManager(BiomeSource source, RandomState randomState) {
}
