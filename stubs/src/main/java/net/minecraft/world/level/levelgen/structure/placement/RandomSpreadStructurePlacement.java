// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

/** One attempt per spacing x spacing chunk cell, at a seeded offset of 0 .. spacing - separation - 1. */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing, separation, salt;
    private final RandomSpreadType spreadType;

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
        this.salt = salt;
    }

    public ChunkPos getPotentialStructureChunk(long seed, int x, int z) {
        int cx = Math.floorDiv(x, spacing), cz = Math.floorDiv(z, spacing);
        // Seeds from its own hash of cell, salt and seed, so starts land in other chunks than
        // Minecraft's, which seeds a WorldgenRandom through setLargeFeatureWithSalt.
        RandomSource r = RandomSource.create((ChunkPos.pack(cx, cz) * 31 + salt) * 0x9E3779B97F4A7C15L ^ seed);
        int limit = spacing - separation;
        return new ChunkPos(cx * spacing + spreadType.evaluate(r, limit), cz * spacing + spreadType.evaluate(r, limit));
    }

    @Override
    public List<ChunkPos> startsNear(long seed, int chunkX, int chunkZ, int radius) {
        List<ChunkPos> out = new ArrayList<>();
        for (int i = Math.floorDiv(chunkX - radius, spacing); i <= Math.floorDiv(chunkX + radius, spacing); i++)
            for (int j = Math.floorDiv(chunkZ - radius, spacing); j <= Math.floorDiv(chunkZ + radius, spacing); j++) {
                ChunkPos p = getPotentialStructureChunk(seed, i * spacing, j * spacing);
                if (Math.abs(p.x() - chunkX) <= radius && Math.abs(p.z() - chunkZ) <= radius) out.add(p);
            }
        return out;
    }
}
