// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.placement.StructurePlacement.
package net.minecraft.world.level.levelgen.structure.placement;

/** Decides which chunks may start a structure of a set. */
public abstract class StructurePlacement {

    /** The start chunks within radius chunks of (chunkX, chunkZ). */
    public abstract java.util.List<net.minecraft.world.level.ChunkPos> startsNear(long seed, int chunkX, int chunkZ, int radius);
}
