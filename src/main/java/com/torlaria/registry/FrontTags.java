/*
 * Declares tag keys for biomes, blocks and items, grouped in nested holder classes by the registry
 * each key targets. A key only names a tag; which biomes, blocks or items belong to it comes from
 * tag JSON files loaded with data, so renaming a path here requires renaming the matching file.
 */
package com.torlaria.registry;

import com.torlaria.Front;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/** Tag keys used by Front content. */
public final class FrontTags {
    /**
     * Constructors of the outer and nested classes are private; only the static keys are used.
     */
    private FrontTags() {}

    /**
     * Every structure gate uses the has_structure/ path prefix, so its file sits in a
     * has_structure folder inside the biome tag directory; for example, the volcano gate resolves
     * to has_structure/volcano.json there.
     */
    public static final class Biomes {
        /** Weather Station structure placement gate. */
        public static final TagKey<Biome> HAS_WEATHER_STATION =
                TagKey.create(Registries.BIOME, Front.id("has_structure/abandoned_weather_station"));

        /** Storm Shelter structure placement gate. */
        public static final TagKey<Biome> HAS_STORM_SHELTER =
                TagKey.create(Registries.BIOME, Front.id("has_structure/storm_shelter"));

        /** Collapsed Wind Farm structure placement gate. */
        public static final TagKey<Biome> HAS_WIND_FARM =
                TagKey.create(Registries.BIOME, Front.id("has_structure/collapsed_wind_farm"));

        /** Flood Marker Post structure placement gate. */
        public static final TagKey<Biome> HAS_FLOOD_MARKER =
                TagKey.create(Registries.BIOME, Front.id("has_structure/flood_marker_post"));

        /** Volcano structure placement gate. */
        public static final TagKey<Biome> HAS_VOLCANO =
                TagKey.create(Registries.BIOME, Front.id("has_structure/volcano"));

        /** Balloon Wreck structure placement gate. */
        public static final TagKey<Biome> HAS_BALLOON_WRECK =
                TagKey.create(Registries.BIOME, Front.id("has_structure/balloon_wreck"));

        /** Radar Outpost structure placement gate. */
        public static final TagKey<Biome> HAS_RADAR_OUTPOST =
                TagKey.create(Registries.BIOME, Front.id("has_structure/radar_outpost"));

        /** Cloud Platform structure placement gate. */
        public static final TagKey<Biome> HAS_CLOUD_PLATFORM =
                TagKey.create(Registries.BIOME, Front.id("has_structure/cloud_platform"));

        /** Rime Spire structure placement gate. */
        public static final TagKey<Biome> HAS_RIME_SPIRE =
                TagKey.create(Registries.BIOME, Front.id("has_structure/rime_spire"));

        /** Upper-air biomes. */
        public static final TagKey<Biome> UPPER_AIR =
                TagKey.create(Registries.BIOME, Front.id("upper_air"));

        private Biomes() {}
    }

    /**
     * Block and item keys are kept in separate classes because tags are per registry: a block tag
     * and an item tag with the same path are distinct, and each needs its own file.
     */
    public static final class Blocks {
        public static final TagKey<Block> HAIL_BREAKABLE =
                TagKey.create(Registries.BLOCK, Front.id("hail_breakable"));
        public static final TagKey<Block> STORM_FRAGILE =
                TagKey.create(Registries.BLOCK, Front.id("storm_fragile"));
        public static final TagKey<Block> INSTRUMENTS =
                TagKey.create(Registries.BLOCK, Front.id("instruments"));

        private Blocks() {}
    }

    public static final class Items {
        /**
         * An item tag, separate from the block tag INSTRUMENTS; listing a block in one does not
         * add its item to the other.
         */
        public static final TagKey<Item> HANDHELD_INSTRUMENTS =
                TagKey.create(Registries.ITEM, Front.id("handheld_instruments"));
        /** Insulated clothing items. */
        public static final TagKey<Item> INSULATED_CLOTHING =
                TagKey.create(Registries.ITEM, Front.id("insulated_clothing"));

        private Items() {}
    }
}
