// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    private Biomes() {}

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }

    /**
     * Declares only these keys, unlike Minecraft's Biomes, which also holds the nether, end and
     * many more overworld biomes.
     */
    public static final ResourceKey<Biome> BADLANDS = key("badlands"),
            BEACH = key("beach"),
            BIRCH_FOREST = key("birch_forest"),
            DEEP_LUKEWARM_OCEAN = key("deep_lukewarm_ocean"),
            DESERT = key("desert"),
            ERODED_BADLANDS = key("eroded_badlands"),
            FOREST = key("forest"),
            LUKEWARM_OCEAN = key("lukewarm_ocean"),
            MANGROVE_SWAMP = key("mangrove_swamp"),
            MEADOW = key("meadow"),
            PLAINS = key("plains"),
            SAVANNA = key("savanna"),
            SAVANNA_PLATEAU = key("savanna_plateau"),
            SNOWY_PLAINS = key("snowy_plains"),
            SNOWY_SLOPES = key("snowy_slopes"),
            STONY_PEAKS = key("stony_peaks"),
            SUNFLOWER_PLAINS = key("sunflower_plains"),
            SWAMP = key("swamp"),
            TAIGA = key("taiga"),
            WARM_OCEAN = key("warm_ocean"),
            WINDSWEPT_HILLS = key("windswept_hills"),
            WINDSWEPT_SAVANNA = key("windswept_savanna"),
            WOODED_BADLANDS = key("wooded_badlands"),
            OCEAN = key("ocean"),
            DEEP_OCEAN = key("deep_ocean");
}
