/*
 * Places one volcano on the middle column of each chunk it is offered, using the generator's
 * surface height there. Columns with no ground are rejected, and the base is clamped to the
 * world's height range by VolcanoShape.clampBase. The piece seed is the world seed XOR the packed
 * chunk position, so each chunk gets its own shape and regenerating that chunk gives the same one.
 */
package com.torlaria.worldgen;

import com.torlaria.registry.FrontStructures;
import com.torlaria.world.VolcanoShape;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class VolcanoStructure extends Structure {

    public static final MapCodec<VolcanoStructure> CODEC = simpleCodec(VolcanoStructure::new);

    public VolcanoStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int x = context.chunkPos().getMiddleBlockX();
        int z = context.chunkPos().getMiddleBlockZ();

        int y = context.chunkGenerator().getFirstOccupiedHeight(
                x, z, Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());

        // A surface at or one block above the minimum Y means there is no ground, so nothing is
        // placed.
        if (y <= context.heightAccessor().getMinY() + 1) {
            return Optional.empty();
        }
        // The base is sunk 2 blocks below the surface before clamping.
        int base = VolcanoShape.clampBase(y-2, context.heightAccessor().getMinY(), context.heightAccessor().getMaxY());

        long seed = context.seed() ^ context.chunkPos().pack();
        return Optional.of(new GenerationStub(new BlockPos(x, base, z),
                builder -> builder.addPiece(new VolcanoPiece(new BlockPos(x, base, z), seed))));
    }

    @Override
    public StructureType<?> type() {
        return FrontStructures.VOLCANO.get();
    }
}
