/*
 * Registers the chunk generator codec used by the Upper Air dimension and defines the keys that
 * name it in the dimension, level stem and dimension type registries, plus two biome keys. The
 * three dimension keys share one identifier, so all of them resolve to data under the same
 * torlaria:upper_air path.
 */
package com.torlaria.registry;

import com.torlaria.worldgen.UpperAirChunkGenerator;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Chunk generator codec and dimension keys for the Upper Air dimension.
 */
public final class FrontDimensions {

    /**
     * Declared before UPPER_AIR_GENERATOR so the register already exists when that field's
     * initializer runs.
     */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "torlaria");

    /**
     * Registered as torlaria:upper_air, the id that dimension data uses to select
     * UpperAirChunkGenerator. The supplier yields that class's static CODEC only after
     * registration has run.
     */
    public static final Supplier<MapCodec<UpperAirChunkGenerator>> UPPER_AIR_GENERATOR =
        CHUNK_GENERATORS.register("upper_air", () -> UpperAirChunkGenerator.CODEC);

    public static final Identifier UPPER_AIR_ID = Identifier.fromNamespaceAndPath("torlaria", "upper_air");

    public static final ResourceKey<Level> UPPER_AIR_LEVEL =
        ResourceKey.create(Registries.DIMENSION, UPPER_AIR_ID);

    public static final ResourceKey<LevelStem> UPPER_AIR_STEM =
        ResourceKey.create(Registries.LEVEL_STEM, UPPER_AIR_ID);

    public static final ResourceKey<DimensionType> UPPER_AIR_TYPE =
        ResourceKey.create(Registries.DIMENSION_TYPE, UPPER_AIR_ID);

    /**
     * Biome keys only point at biome JSON files, so each path must match a biome file name under
     * the torlaria namespace.
     */
    public static final ResourceKey<Biome> UPPER_AIR_EXPANSE =
        ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("torlaria", "upper_air_expanse"));

    public static final ResourceKey<Biome> RIME_FIELDS =
        ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("torlaria", "rime_fields"));

    private FrontDimensions() {
    }
}
