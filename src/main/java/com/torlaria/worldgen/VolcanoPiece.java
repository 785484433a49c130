/*
 * Draws one volcano around a stored centre, handing all block placement to VolcanoShape.fillColumn
 * with the centre, seed and worldgen flags. Centre and seed are saved as longs under "centre" and
 * "seed" and read back by the tag constructor, so a piece reloaded from a save redraws the same
 * shape. postProcess only walks the columns of the box it is handed, feeding each column's current
 * surface height.
 */
package com.torlaria.worldgen;

import com.torlaria.registry.FrontStructures;
import com.torlaria.world.VolcanoShape;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class VolcanoPiece extends StructurePiece {

    private final BlockPos centre;
    private final long seed;

    public VolcanoPiece(BlockPos centre, long seed) {
        super(FrontStructures.VOLCANO_PIECE.get(), 0, box(centre));
        this.centre = centre;
        this.seed = seed;
        // Both constructors fix the orientation to NORTH, so fresh and reloaded pieces are treated
        // alike.
        setOrientation(Direction.NORTH);
    }

    public VolcanoPiece(CompoundTag tag) {
        super(FrontStructures.VOLCANO_PIECE.get(), tag);
        // Missing keys fall back to 0 through getLongOr.
        this.centre = BlockPos.of(tag.getLongOr("centre", 0));
        this.seed = tag.getLongOr("seed", 0L);
        setOrientation(Direction.NORTH);
    }

    /**
     * The box reaches RADIUS blocks each way horizontally and runs from 8 below the centre to
     * HEIGHT + 16 above it; a centre at y 64 gives a minimum y of 56.
     */
    private static BoundingBox box(BlockPos centre) {
        int r = VolcanoShape.RADIUS;
        return new BoundingBox(
                centre.getX() - r,
                centre.getY() - 8,
                centre.getZ() - r,
                centre.getX() + r,
                centre.getY() + VolcanoShape.HEIGHT + 16,
                centre.getZ() + r);
    }

    public BlockPos centre() {
        return centre;
    }

    public long seed() {
        return seed;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putLong("centre", centre.asLong());
        tag.putLong("seed", seed);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator generator, RandomSource random,
                            BoundingBox chunkBB, ChunkPos chunkPos, BlockPos referencePos) {
        // Only the columns inside the given box are filled, so each chunk draws its own slice of
        // the volcano.
        for (int x = chunkBB.minX(); x <= chunkBB.maxX(); x++) {
            for (int z = chunkBB.minZ(); z <= chunkBB.maxZ(); z++) {
                // Subtracting 1 turns the heightmap value, the first free y, into the y of the
                // topmost block.
                int ground = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
                VolcanoShape.fillColumn(level, centre.getX(), centre.getZ(), centre.getY(), seed, x, z, ground, VolcanoShape.WORLDGEN_FLAGS);
            }
        }
    }
}
