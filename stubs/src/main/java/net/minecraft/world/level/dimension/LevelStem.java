// Stand-in for Minecraft's net.minecraft.world.level.dimension.LevelStem.
package net.minecraft.world.level.dimension;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** A dimension to create: its type and its generator. */
public record LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
}
