// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> i) {
        return StructureSettings.CODEC.forGetter(s -> s.settings);
    }

    public static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return RecordCodecBuilder.mapCodec(i -> i.group(settingsCodec(i)).apply(i, factory));
    }

    public HolderSet<Biome> biomes() { return settings.biomes(); }

    public GenerationStep.Decoration step() { return settings.step(); }

    public abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** Finds this structure's start in the context's chunk; INVALID when it has none or the biome there is wrong. */
    public StructureStart generate(GenerationContext context) {
        Optional<GenerationStub> stub = findGenerationPoint(context);
        if (stub.isEmpty()) return StructureStart.INVALID_START;
        BlockPos p = stub.get().position();
        if (!biomes().contains(context.biomeAt(p))) return StructureStart.INVALID_START;
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.get().generator().accept(builder);
        return builder.pieces().isEmpty() ? StructureStart.INVALID_START : new StructureStart(this, context.chunkPos(), builder.pieces());
    }

    /**
     * Holds only biomes, step and terrain adaptation; Minecraft's record also carries per-category
     * spawn overrides.
     */
    public record StructureSettings(HolderSet<Biome> biomes, GenerationStep.Decoration step, TerrainAdjustment terrainAdaptation) {
        public static final MapCodec<StructureSettings> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                RegistryCodecs.homogeneousList(Registries.BIOME).fieldOf("biomes").forGetter(StructureSettings::biomes),
                enumCodec(GenerationStep.Decoration.class).fieldOf("step").forGetter(StructureSettings::step),
                enumCodec(TerrainAdjustment.class).fieldOf("terrain_adaptation").forGetter(StructureSettings::terrainAdaptation)
        ).apply(i, StructureSettings::new));

        private static <E extends Enum<E>> Codec<E> enumCodec(Class<E> type) {
            return Codec.STRING.xmap(s -> Enum.valueOf(type, s.toUpperCase(java.util.Locale.ROOT)), e -> e.name().toLowerCase(java.util.Locale.ROOT));
        }

        public static class Builder {
            private final HolderSet<Biome> biomes;
            private GenerationStep.Decoration step = GenerationStep.Decoration.SURFACE_STRUCTURES;
            private TerrainAdjustment terrainAdaptation = TerrainAdjustment.NONE;

            public Builder(HolderSet<Biome> biomes) { this.biomes = biomes; }

            public Builder generationStep(GenerationStep.Decoration step) { this.step = step; return this; }

            public Builder terrainAdapation(TerrainAdjustment adjustment) { this.terrainAdaptation = adjustment; return this; }

            public StructureSettings build() { return new StructureSettings(biomes, step, terrainAdaptation); }
        }
    }

    public record GenerationContext(ChunkGenerator chunkGenerator, RandomState randomState, long seed, ChunkPos chunkPos,
            LevelHeightAccessor heightAccessor) {
        net.minecraft.core.Holder<Biome> biomeAt(BlockPos p) {
            return chunkGenerator.getBiomeSource().getNoiseBiome(p.getX(), p.getY(), p.getZ(), randomState);
        }
    }

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {}
}
