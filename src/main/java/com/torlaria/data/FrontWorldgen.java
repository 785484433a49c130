/*
 * Builds the mod's datapack registry entries: a sky dimension with its biomes and level stem,
 * weather structures with their placement sets, custom damage types, weather patterns and crop
 * weather bands. builder() pairs each registry with one bootstrap method. Each method registers
 * entries through its BootstrapContext and reaches other registries only through context.lookup
 * and getOrThrow, which throws when a key or tag cannot be found. Level stems depend on the biomes
 * and dimension type registered here, and structure sets depend on the structures. Weather pattern
 * and crop band keys are built by key() under the mod's namespace.
 */
package com.torlaria.data;

import com.torlaria.atmosphere.CropWeatherBand;
import com.torlaria.atmosphere.WeatherPattern;
import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontDimensions;
import com.torlaria.registry.FrontRegistries;
import com.torlaria.registry.FrontStructures;
import com.torlaria.registry.FrontTags;
import com.torlaria.worldgen.StructureKind;
import com.torlaria.worldgen.VolcanoStructure;
import com.torlaria.worldgen.WeatherStructure;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TimelineTags;
import net.minecraft.util.ARGB;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.damagesource.DamageEffects;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraft.world.timeline.Timeline;

/** All registry wiring for Front's worldgen data, in one readable place. */
public final class FrontWorldgen {
    /**
     * Holds only static bootstrap code, so instantiation is blocked.
     */
    private FrontWorldgen() {
    }

    /** Builder holding every Front datapack registry bootstrap. */
    public static RegistrySetBuilder builder() {
        // Each add pairs a registry key with the method that fills it; cross-registry references
        // such as the stem's biomes and dimension type go through lookups rather than direct
        // object references.
        return new RegistrySetBuilder()
                .add(Registries.DIMENSION_TYPE, FrontWorldgen::dimensionTypes)
                .add(Registries.BIOME, FrontWorldgen::biomes)
                .add(Registries.LEVEL_STEM, FrontWorldgen::levelStems)
                .add(Registries.STRUCTURE, FrontWorldgen::structures)
                .add(Registries.STRUCTURE_SET, FrontWorldgen::structureSets)
                .add(Registries.DAMAGE_TYPE, FrontWorldgen::damageTypes)
                .add(FrontRegistries.WEATHER_PATTERN, FrontWorldgen::weatherPatterns)
                .add(FrontRegistries.CROP_WEATHER, FrontWorldgen::cropBands);
    }

    private static void dimensionTypes(BootstrapContext<DimensionType> context) {
        // The timeline tag and clock are looked up so the new dimension type reuses the
        // overworld's timelines and world clock instead of defining its own.
        HolderGetter<Timeline> timelines = context.lookup(Registries.TIMELINE);
        HolderGetter<WorldClock> clocks = context.lookup(Registries.WORLD_CLOCK);

        // The upper air keeps the overworld sky model with its own sky, fog and
        // cloud attributes.
        EnvironmentAttributeMap attributes = EnvironmentAttributeMap.builder()
                .set(EnvironmentAttributes.SKY_COLOR, 0xFF6FA8FF)
                .set(EnvironmentAttributes.FOG_COLOR, 0xFFD8E8F8)
                .set(EnvironmentAttributes.CLOUD_COLOR, ARGB.white(0.9F))
                .set(EnvironmentAttributes.CLOUD_HEIGHT, 40.0F)
                .build();

        // Spans 256 blocks upward from Y 0 with a coordinate scale of 1.0; the vanilla codec
        // requires minimum Y and height to be multiples of 16, which 0 and 256 satisfy.
        DimensionType upperAir = new DimensionType(
                false,
                true,
                false,
                false,
                1.0,
                0,
                256,
                256,
                BlockTags.INFINIBURN_OVERWORLD,
                0.1F,
                new DimensionType.MonsterSettings(ConstantInt.of(0), 0),
                DimensionType.Skybox.OVERWORLD,
                CardinalLighting.Type.DEFAULT,
                attributes,
                timelines.getOrThrow(TimelineTags.IN_OVERWORLD),
                Optional.of(clocks.getOrThrow(WorldClocks.OVERWORLD)));
        // Registered under UPPER_AIR_TYPE, the same key levelStems resolves when building the
        // stem.
        context.register(FrontDimensions.UPPER_AIR_TYPE, upperAir);
    }

    /**
     * Shared template for both sky biomes: only temperature and sky colour vary, while water
     * colour is fixed and the mob spawn and generation builders are left empty, so these biomes
     * place no features, carvers or spawns of their own.
     */
    private static Biome upperAirBiome(
            BootstrapContext<Biome> context,
            float temperature, int skyColor) {
        // No precipitation up there; downfall is kept dry.
        return new Biome.BiomeBuilder()
                .hasPrecipitation(false)
                .temperature(temperature)
                .downfall(0.2F)
                .setAttribute(EnvironmentAttributes.SKY_COLOR, skyColor)
                .specialEffects(new BiomeSpecialEffects.Builder()
                        .waterColor(0x7FC8FF)
                        .build())
                .mobSpawnSettings(new MobSpawnSettings.Builder().build())
                .generationSettings(new BiomeGenerationSettings.Builder(
                        context.lookup(Registries.PLACED_FEATURE),
                        context.lookup(Registries.CONFIGURED_CARVER)).build())
                .build();
    }

    /**
     * Both keys registered here are required by levelStems; renaming either one breaks the
     * getOrThrow lookups there.
     */
    private static void biomes(BootstrapContext<Biome> context) {
        // Mild upper air.
        context.register(FrontDimensions.UPPER_AIR_EXPANSE, upperAirBiome(context, -0.5F, 0xFF6FA8FF));
        // Cold upper air.
        context.register(FrontDimensions.RIME_FIELDS, upperAirBiome(context, -0.8F, 0xFF8FB8F0));
    }

    private static void levelStems(BootstrapContext<LevelStem> context) {
        HolderGetter<Biome> biomes = context.lookup(Registries.BIOME);
        HolderGetter<DimensionType> types = context.lookup(Registries.DIMENSION_TYPE);

        // The checkerboard source alternates the listed biomes by column cell with a size argument
        // of 4, so the order inside HolderSet.direct decides which biome lands in which cell.
        var source = new net.minecraft.world.level.biome.CheckerboardColumnBiomeSource(
                HolderSet.direct(
                        biomes.getOrThrow(FrontDimensions.UPPER_AIR_EXPANSE),
                        biomes.getOrThrow(FrontDimensions.RIME_FIELDS)),
                4);
        // The stem ties the dimension type to the mod's chunk generator, which receives the biome
        // source built above.
        context.register(FrontDimensions.UPPER_AIR_STEM, new LevelStem(
                types.getOrThrow(FrontDimensions.UPPER_AIR_TYPE),
                new com.torlaria.worldgen.UpperAirChunkGenerator(source)));
    }

    private static void structures(BootstrapContext<Structure> context) {
        HolderGetter<Biome> biomes = context.lookup(Registries.BIOME);
        // Walks every StructureKind, so each kind needs a matching key in
        // FrontStructures.STRUCTURES and a case in biomeTag.
        for (StructureKind kind : StructureKind.values()) {
            // Only STORM_SHELTER generates in the underground structures step; every other kind
            // uses the surface step.
            var settings = new Structure.StructureSettings.Builder(biomes.getOrThrow(biomeTag(kind)))
                    .generationStep(kind == StructureKind.STORM_SHELTER
                            ? net.minecraft.world.level.levelgen.GenerationStep.Decoration.UNDERGROUND_STRUCTURES
                            : net.minecraft.world.level.levelgen.GenerationStep.Decoration.SURFACE_STRUCTURES)
                    // Upper-air kinds and the buried shelter skip terrain
                    // adjustment; ground ruins get a thin beard.
                    .terrainAdapation(kind.upperAir() || kind == StructureKind.STORM_SHELTER
                            ? net.minecraft.world.level.levelgen.structure.TerrainAdjustment.NONE
                            : net.minecraft.world.level.levelgen.structure.TerrainAdjustment.BEARD_THIN)
                    .build();
            // Each WeatherStructure receives its kind so a single structure class can serve every
            // entry.
            context.register(FrontStructures.STRUCTURES.get(kind), new WeatherStructure(settings, kind));
        }

        // The volcano is not a StructureKind, so it is registered separately with its own biome
        // tag, the surface step and no terrain adjustment.
        context.register(FrontStructures.VOLCANO_STRUCTURE, new VolcanoStructure(
                new Structure.StructureSettings.Builder(biomes.getOrThrow(FrontTags.Biomes.HAS_VOLCANO))
                        .generationStep(net.minecraft.world.level.levelgen.GenerationStep.Decoration.SURFACE_STRUCTURES)
                        .terrainAdapation(net.minecraft.world.level.levelgen.structure.TerrainAdjustment.NONE)
                        .build()));
    }

    /**
     * Maps each kind to the biome tag that limits where it may spawn; as a switch expression over
     * an enum with no default, adding a kind fails compilation until a case is written here.
     */
    public static net.minecraft.tags.TagKey<Biome> biomeTag(StructureKind kind) {
        return switch (kind) {
            case COLLAPSED_WIND_FARM -> FrontTags.Biomes.HAS_WIND_FARM;
            case FLOOD_MARKER_POST -> FrontTags.Biomes.HAS_FLOOD_MARKER;
            case BALLOON_WRECK -> FrontTags.Biomes.HAS_BALLOON_WRECK;
            case ABANDONED_WEATHER_STATION -> FrontTags.Biomes.HAS_WEATHER_STATION;
            case STORM_SHELTER -> FrontTags.Biomes.HAS_STORM_SHELTER;
            case RADAR_OUTPOST -> FrontTags.Biomes.HAS_RADAR_OUTPOST;
            case CLOUD_PLATFORM -> FrontTags.Biomes.HAS_CLOUD_PLATFORM;
            case RIME_SPIRE -> FrontTags.Biomes.HAS_RIME_SPIRE;
        };
    }

    /**
     * Gives each structure its own random-spread set using the kind's spacing, separation and
     * salt; the vanilla placement codec rejects a separation that is not smaller than the spacing.
     */
    private static void structureSets(BootstrapContext<StructureSet> context) {
        HolderGetter<Structure> structures = context.lookup(Registries.STRUCTURE);
        for (StructureKind kind : StructureKind.values()) {
            context.register(FrontStructures.STRUCTURE_SETS.get(kind), new StructureSet(
                    structures.getOrThrow(FrontStructures.STRUCTURES.get(kind)),
                    new RandomSpreadStructurePlacement(
                            kind.spacing(), kind.separation(), RandomSpreadType.LINEAR, kind.salt())));
        }
        // Volcano placement uses a spacing of 80 and a separation of 40 chunks, so each
        // 80-by-80-chunk region gets one attempt placed within its first 40 chunks on each axis,
        // spread linearly.
        context.register(FrontStructures.VOLCANO_SET, new StructureSet(
                structures.getOrThrow(FrontStructures.VOLCANO_STRUCTURE),
                new RandomSpreadStructurePlacement(80, 40, RandomSpreadType.LINEAR, 1448037443)));
    }

    /**
     * Every type scales with difficulty only when caused by a living non-player entity. The string
     * is the message id used to build death messages. Exhaustion is 0.1 except for frostbite,
     * which costs none. Fire whirl, meteor and lava bomb use the burning effect and frostbite uses
     * freezing; the rest take the default effect.
     */
    private static void damageTypes(BootstrapContext<DamageType> context) {
        context.register(FrontDamageTypes.HAIL, new DamageType(
                "torlaria.hail",
                DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F));
        context.register(FrontDamageTypes.TORNADO, new DamageType(
                "torlaria.tornado",
                DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F));
        context.register(FrontDamageTypes.TSUNAMI, new DamageType(
                "torlaria.tsunami",
                DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F));
        context.register(FrontDamageTypes.FIRE_WHIRL, new DamageType(
                "torlaria.fire_whirl",
                DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F, DamageEffects.BURNING));
        context.register(FrontDamageTypes.METEOR, new DamageType(
                "torlaria.meteor",
                DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F, DamageEffects.BURNING));
        context.register(FrontDamageTypes.LAVA_BOMB, new DamageType(
                "torlaria.lava_bomb",
                DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F, DamageEffects.BURNING));
        context.register(FrontDamageTypes.AVALANCHE, new DamageType(
                "torlaria.avalanche",
                DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F));
        context.register(FrontDamageTypes.WIND_DEBRIS, new DamageType(
                "torlaria.wind_debris",
                DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F));
        context.register(FrontDamageTypes.FROSTBITE, new DamageType(
                "torlaria.frostbite",
                DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.0F, DamageEffects.FREEZING));
        context.register(FrontDamageTypes.STORM_LIGHTNING, new DamageType(
                "torlaria.storm_lightning",
                DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, 0.1F));
    }

    // ----- Weather patterns + crop bands ----------------

    private static void weatherPatterns(BootstrapContext<WeatherPattern> context) {
        // Patterns take their biome sets either from a vanilla tag, which yields a named set, or
        // from an explicit list of biome keys, followed by four numeric parameters per pattern.
        HolderGetter<Biome> biomes = context.lookup(Registries.BIOME);
        // Beaches are matched through the vanilla IS_BEACH tag, so any biome added to that tag
        // picks up this pattern too.
        context.register(key(FrontRegistries.WEATHER_PATTERN, "maritime_coast"), new WeatherPattern(
                biomes.getOrThrow(BiomeTags.IS_BEACH), 1.5F, 12.0F, -2.0F, 1.3F));
        // An explicit list limits this pattern to the three warm and lukewarm ocean biomes and
        // leaves out the other oceans.
        context.register(key(FrontRegistries.WEATHER_PATTERN, "warm_ocean_convection"), new WeatherPattern(
                HolderSet.direct(
                        biomes.getOrThrow(Biomes.WARM_OCEAN),
                        biomes.getOrThrow(Biomes.LUKEWARM_OCEAN),
                        biomes.getOrThrow(Biomes.DEEP_LUKEWARM_OCEAN)),
                4.0F, 15.0F, -4.0F, 1.8F));
        context.register(key(FrontRegistries.WEATHER_PATTERN, "arid_interior"), new WeatherPattern(
                HolderSet.direct(
                        biomes.getOrThrow(Biomes.DESERT),
                        biomes.getOrThrow(Biomes.BADLANDS),
                        biomes.getOrThrow(Biomes.ERODED_BADLANDS),
                        biomes.getOrThrow(Biomes.WOODED_BADLANDS)),
                3.0F, -15.0F, 2.0F, 1.2F));
        // Mountains come from the vanilla IS_MOUNTAIN tag; this is the only pattern here with a
        // negative first parameter.
        context.register(key(FrontRegistries.WEATHER_PATTERN, "highland_chill"), new WeatherPattern(
                biomes.getOrThrow(BiomeTags.IS_MOUNTAIN), -3.0F, 5.0F, 0.0F, 0.9F));
    }

    /**
     * Each call registers one band keyed by its name under the crop weather registry.
     */
    private static void cropBands(BootstrapContext<CropWeatherBand> context) {
        HolderGetter<Block> blocks = context.lookup(Registries.BLOCK);
        // The curated crop set with its temperature and humidity bands.
        crop(context, blocks, "wheat", 6.0F, 30.0F, 25.0F, 85.0F, List.of(Blocks.WHEAT));
        // One band may cover several crop blocks, here carrots, potatoes and beetroots sharing a
        // single range.
        crop(context, blocks, "root_vegetables", 2.0F, 26.0F, 30.0F, 90.0F,
                List.of(Blocks.CARROTS, Blocks.POTATOES, Blocks.BEETROOTS));
        crop(context, blocks, "gourds", 14.0F, 36.0F, 40.0F, 95.0F,
                List.of(Blocks.MELON_STEM, Blocks.PUMPKIN_STEM));
        crop(context, blocks, "torchflower", 10.0F, 30.0F, 35.0F, 90.0F,
                List.of(Blocks.TORCHFLOWER_CROP, Blocks.PITCHER_CROP));
    }

    /**
     * Every band gets the same tolerance of 12 and 30 and the same trailing factor of 0.35; only
     * the name, ranges and blocks differ between calls.
     */
    private static void crop(BootstrapContext<CropWeatherBand> context, HolderGetter<Block> blocks,
            String name, float tMin, float tMax, float hMin, float hMax, List<Block> crops) {
        // Block instances are turned into holders from the bootstrap lookup through their built-in
        // registry keys, so the band stores registry references rather than the raw block objects.
        HolderSet<Block> set = HolderSet.direct(
                crops.stream().map(c -> blocks.getOrThrow(c.builtInRegistryHolder().key())).toList());
        context.register(key(FrontRegistries.CROP_WEATHER, name), new CropWeatherBand(
                set, new CropWeatherBand.Range(tMin, tMax), new CropWeatherBand.Range(hMin, hMax),
                new CropWeatherBand.Tolerance(12.0F, 30.0F), 0.35F));
    }

    /**
     * Builds a key in the given registry whose location comes from Front.id, placing the name in
     * the mod's namespace.
     */
    private static <T> ResourceKey<T> key(ResourceKey<? extends net.minecraft.core.Registry<T>> registry,
            String name) {
        return ResourceKey.create(registry, com.torlaria.Front.id(name));
    }
}
