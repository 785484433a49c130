/*
 * Places one WeatherStructurePiece per accepted chunk, for the StructureKind read from the "kind"
 * field next to the standard structure settings. Upper-air kinds get a height derived from the
 * world seed and chunk, while ground kinds use the surface height and skip chunks without ground.
 * The piece origin is shifted back by half the kind's footprint so the structure is centred on the
 * chunk's middle column.
 */
package com.torlaria.worldgen;

import com.torlaria.registry.FrontStructures;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class WeatherStructure extends Structure {

    public static final MapCodec<WeatherStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            settingsCodec(i),
            StructureKind.CODEC.fieldOf("kind").forGetter(WeatherStructure::kind)
    ).apply(i, WeatherStructure::new));

    private final StructureKind kind;

    public WeatherStructure(StructureSettings settings, StructureKind kind) {
        super(settings);
        this.kind = kind;
    }

    public StructureKind kind() {
        return kind;
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int x = context.chunkPos().getMiddleBlockX();
        int z = context.chunkPos().getMiddleBlockZ();

        int y;
        if (kind.upperAir()) {
            // Truncating to int can go negative, and floorMod keeps the result at 0 to 69, so y
            // lies in 70 to 139; a truncated value of -5 gives 65, so y is 135.
            y = 70 + Math.floorMod((int)(context.seed() ^ context.chunkPos().pack()), 70);
        } else {
            y = context.chunkGenerator().getFirstOccupiedHeight(
                    x, z, Heightmap.Types.WORLD_SURFACE_WG,
                    context.heightAccessor(), context.randomState());
            if (y <= context.heightAccessor().getMinY() + 1) return Optional.empty();
        }
        // Integer halving centres the footprint; for COLLAPSED_WIND_FARM (21 by 13) at middle x 8,
        // z 8, the origin is x -2, z 2, while the stub keeps the middle position.
        BlockPos origin = new BlockPos(x - kind.sizeX() / 2, y, z - kind.sizeZ() / 2);
        return Optional.of(new GenerationStub(
                new BlockPos(x, y, z),
                builder -> builder.addPiece(new WeatherStructurePiece(kind, origin))));
    }

    @Override
    public StructureType<?> type() {
        return FrontStructures.WEATHER_STRUCTURE.get();
    }
}
