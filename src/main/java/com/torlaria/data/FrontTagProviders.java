/*
 * Generates tag files at data-generation time: the four nested providers each fill one tag
 * registry (blocks, items, biomes, damage types) under the "torlaria" namespace. Each receives the
 * pack output and a future of the registry lookup, and the base provider calls addTags once that
 * future completes, then writes the collected entries as JSON. Block and item entries come from
 * registered holders through .get(), so this only works after registration has run. Biome and
 * damage type entries are resource keys, which is why they need no .get(). The providers share no
 * state beyond the static registry references they read.
 */
package com.torlaria.data;

import com.torlaria.item.FrontArmorMaterials;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontDimensions;
import com.torlaria.registry.FrontItems;
import com.torlaria.registry.FrontTags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.BiomeTagsProvider;
import net.minecraft.data.tags.DamageTypeTagsProvider;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.data.BlockTagsProvider;
import net.neoforged.neoforge.common.data.ItemTagsProvider;

public final class FrontTagProviders {
    /**
     * Private so the outer class cannot be instantiated; it exists only to group the nested
     * providers.
     */
    private FrontTagProviders() {
    }

    public static class BlockTagProvider extends BlockTagsProvider {
        public BlockTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            // Passing "torlaria" places the generated tag files under that namespace; every
            // provider here uses the same one.
            super(output, registries, "torlaria");
        }

        @Override
        protected void addTags(HolderLookup.Provider registries) {
            // Mineable tags choose the correct tool, and the NEEDS_ tags below raise its minimum
            // tier. For example, METEORITE is in both this tag and NEEDS_IRON_TOOL, so a stone
            // pickaxe does not count as the correct tool for it. A block added to a NEEDS_ tag
            // without a mineable tag gets no tool at all.
            tag(BlockTags.MINEABLE_WITH_PICKAXE).add(
                    FrontBlocks.WEATHER_STATION_CORE.get(),
                    FrontBlocks.BAROMETER_BLOCK.get(),
                    FrontBlocks.HYGROMETER_BLOCK.get(),
                    FrontBlocks.THERMOMETER_BLOCK.get(),
                    FrontBlocks.WIND_VANE.get(),
                    FrontBlocks.RAIN_GAUGE.get(),
                    FrontBlocks.RADAR_DISH.get(),
                    FrontBlocks.RADAR_CONSOLE.get(),
                    FrontBlocks.LIGHTNING_ROD_MAST.get(),
                    FrontBlocks.STORM_SHUTTER.get(),
                    FrontBlocks.REINFORCED_GLASS.get(),
                    FrontBlocks.FROST_ICE_LAYER.get(),
                    FrontBlocks.CLOUD_STONE.get(),
                    FrontBlocks.RIME_BLOCK.get(),
                    FrontBlocks.CHARGED_CRYSTAL_BLOCK.get(),
                    FrontBlocks.UPPER_AIR_PORTAL_FRAME.get(),
                    FrontBlocks.METEORITE.get()
            );
            tag(BlockTags.MINEABLE_WITH_AXE).add(FrontBlocks.INSULATED_PANEL.get());
            tag(BlockTags.MINEABLE_WITH_SHOVEL).add(FrontBlocks.DUST_LAYER.get());
            tag(BlockTags.NEEDS_STONE_TOOL).add(
                    FrontBlocks.WEATHER_STATION_CORE.get(),
                    FrontBlocks.RADAR_CONSOLE.get(),
                    FrontBlocks.REINFORCED_GLASS.get(),
                    FrontBlocks.CHARGED_CRYSTAL_BLOCK.get()
            );
            tag(BlockTags.NEEDS_IRON_TOOL).add(
                    FrontBlocks.UPPER_AIR_PORTAL_FRAME.get(),
                    FrontBlocks.METEORITE.get()
            );
            // Built only from convention tags, so glass blocks and panes that other mods put in
            // those tags are included too when tags load. Glass panes also appear in STORM_FRAGILE
            // below, so a pane matches both tags.
            tag(FrontTags.Blocks.HAIL_BREAKABLE)
                    .addTag(Tags.Blocks.GLASS_BLOCKS)
                    .addTag(Tags.Blocks.GLASS_PANES);
            // Mixes a tag reference with fixed vanilla blocks. The referenced tags resolve at load
            // time, while the listed blocks are fixed entries.
            tag(FrontTags.Blocks.STORM_FRAGILE)
                    .addTag(Tags.Blocks.GLASS_PANES)
                    .addTag(BlockTags.SMALL_FLOWERS)
                    .add(
                            Blocks.SHORT_GRASS,
                            Blocks.TALL_GRASS,
                            Blocks.FERN,
                            Blocks.LARGE_FERN,
                            Blocks.DEAD_BUSH,
                            Blocks.FLOWER_POT,
                            Blocks.LANTERN
                    );
            // Lists five of the blocks from the pickaxe list. The station core, radar and portal
            // blocks are left out, so code that checks this tag does not treat them as
            // instruments.
            tag(FrontTags.Blocks.INSTRUMENTS).add(
                    FrontBlocks.BAROMETER_BLOCK.get(),
                    FrontBlocks.HYGROMETER_BLOCK.get(),
                    FrontBlocks.THERMOMETER_BLOCK.get(),
                    FrontBlocks.WIND_VANE.get(),
                    FrontBlocks.RAIN_GAUGE.get()
            );
            // Adding to a vanilla tag appends to its entries rather than replacing them, because
            // generated tag files do not set replace.
            tag(BlockTags.ICE).add(
                    FrontBlocks.FROST_ICE_LAYER.get(),
                    FrontBlocks.RIME_BLOCK.get()
            );
            tag(BlockTags.IMPERMEABLE).add(FrontBlocks.REINFORCED_GLASS.get());
        }
    }

    public static class ItemTagProvider extends ItemTagsProvider {
        public ItemTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "torlaria");
        }

        @Override
        protected void addTags(HolderLookup.Provider registries) {
            tag(FrontTags.Items.HANDHELD_INSTRUMENTS).add(
                    FrontItems.HANDHELD_BAROMETER.get(),
                    FrontItems.HANDHELD_HYGROMETER.get(),
                    FrontItems.HANDHELD_THERMOMETER.get(),
                    FrontItems.POCKET_ANEMOMETER.get()
            );
            tag(FrontTags.Items.INSULATED_CLOTHING).add(
                    FrontItems.INSULATED_HOOD.get(),
                    FrontItems.INSULATED_COAT.get(),
                    FrontItems.INSULATED_LEGGINGS.get(),
                    FrontItems.INSULATED_BOOTS.get()
            );
            // These tag keys are declared in FrontArmorMaterials rather than FrontTags, and
            // filling them here is what gives them contents. The insulated tag points at the wool
            // tag, so every item in that tag counts, not only one colour.
            tag(FrontArmorMaterials.REPAIRS_RAIN_CLOAK).add(Items.LEATHER);
            tag(FrontArmorMaterials.REPAIRS_INSULATED).addTag(ItemTags.WOOL);
            tag(FrontArmorMaterials.REPAIRS_METEORIC).add(FrontItems.METEORIC_IRON_INGOT.get());
            // Each insulated piece goes into exactly one slot tag, matching the four items in
            // INSULATED_CLOTHING above. RAIN_CLOAK is only in the chest tag and in no clothing
            // tag.
            tag(ItemTags.HEAD_ARMOR).add(FrontItems.INSULATED_HOOD.get());
            tag(ItemTags.CHEST_ARMOR).add(FrontItems.INSULATED_COAT.get(), FrontItems.RAIN_CLOAK.get());
            tag(ItemTags.LEG_ARMOR).add(FrontItems.INSULATED_LEGGINGS.get());
            tag(ItemTags.FOOT_ARMOR).add(FrontItems.INSULATED_BOOTS.get());
        }
    }

    public static class BiomeTagProvider extends BiomeTagsProvider {
        public BiomeTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "torlaria");
        }

        @Override
        protected void addTags(HolderLookup.Provider registries) {
            // The same two biome keys also fill HAS_CLOUD_PLATFORM and HAS_RIME_SPIRE further
            // down. Tags are sets, so the order they are listed in makes no difference.
            tag(FrontTags.Biomes.UPPER_AIR).add(
                    FrontDimensions.UPPER_AIR_EXPANSE,
                    FrontDimensions.RIME_FIELDS
            );
            // The overworld HAS_ tags overlap heavily. PLAINS is in five of the seven: every one
            // except the flood marker and radar outpost tags.
            tag(FrontTags.Biomes.HAS_WEATHER_STATION).add(
                    Biomes.PLAINS,
                    Biomes.SUNFLOWER_PLAINS,
                    Biomes.MEADOW,
                    Biomes.SAVANNA,
                    Biomes.TAIGA,
                    Biomes.SNOWY_PLAINS,
                    Biomes.WINDSWEPT_HILLS
            );
            tag(FrontTags.Biomes.HAS_STORM_SHELTER).add(
                    Biomes.PLAINS,
                    Biomes.SUNFLOWER_PLAINS,
                    Biomes.FOREST,
                    Biomes.BIRCH_FOREST,
                    Biomes.SAVANNA,
                    Biomes.SAVANNA_PLATEAU
            );
            tag(FrontTags.Biomes.HAS_WIND_FARM).add(
                    Biomes.PLAINS,
                    Biomes.SUNFLOWER_PLAINS,
                    Biomes.MEADOW,
                    Biomes.WINDSWEPT_HILLS,
                    Biomes.SAVANNA
            );
            // Takes every biome in vanilla's river tag by reference and adds three waterside
            // biomes by key, so the river biomes are resolved when tags load.
            tag(FrontTags.Biomes.HAS_FLOOD_MARKER)
                    .addTag(BiomeTags.IS_RIVER)
                    .add(Biomes.SWAMP, Biomes.MANGROVE_SWAMP, Biomes.BEACH);
            // The only tag here that includes DESERT together with all three badlands variants.
            tag(FrontTags.Biomes.HAS_VOLCANO).add(
                    Biomes.BADLANDS,
                    Biomes.ERODED_BADLANDS,
                    Biomes.WOODED_BADLANDS,
                    Biomes.SAVANNA,
                    Biomes.SAVANNA_PLATEAU,
                    Biomes.WINDSWEPT_SAVANNA,
                    Biomes.DESERT,
                    Biomes.PLAINS
            );
            tag(FrontTags.Biomes.HAS_BALLOON_WRECK).add(
                    Biomes.PLAINS,
                    Biomes.DESERT,
                    Biomes.SAVANNA,
                    Biomes.SNOWY_PLAINS,
                    Biomes.BADLANDS,
                    Biomes.SUNFLOWER_PLAINS
            );
            tag(FrontTags.Biomes.HAS_RADAR_OUTPOST).add(
                    Biomes.WINDSWEPT_HILLS,
                    Biomes.MEADOW,
                    Biomes.SNOWY_SLOPES,
                    Biomes.STONY_PEAKS,
                    Biomes.SAVANNA_PLATEAU
            );
            tag(FrontTags.Biomes.HAS_CLOUD_PLATFORM).add(
                    FrontDimensions.UPPER_AIR_EXPANSE,
                    FrontDimensions.RIME_FIELDS
            );
            tag(FrontTags.Biomes.HAS_RIME_SPIRE).add(
                    FrontDimensions.RIME_FIELDS,
                    FrontDimensions.UPPER_AIR_EXPANSE
            );
        }
    }

    public static class DamageTypeTagProvider extends DamageTypeTagsProvider {
        public DamageTypeTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries, "torlaria");
        }

        @Override
        protected void addTags(HolderLookup.Provider registries) {
            // FROSTBITE is the only damage type in three tags. BYPASSES_ARMOR stops armor from
            // reducing it, and NO_KNOCKBACK, shared with HAIL, stops it from pushing the target.
            tag(DamageTypeTags.BYPASSES_ARMOR).add(FrontDamageTypes.FROSTBITE);
            tag(DamageTypeTags.IS_FREEZING).add(FrontDamageTypes.FROSTBITE);
            tag(DamageTypeTags.NO_KNOCKBACK).add(FrontDamageTypes.FROSTBITE, FrontDamageTypes.HAIL);
            tag(DamageTypeTags.IS_LIGHTNING).add(FrontDamageTypes.STORM_LIGHTNING);
            tag(DamageTypeTags.IS_PROJECTILE).add(FrontDamageTypes.WIND_DEBRIS);
            // IS_FIRE is also requested again below for LAVA_BOMB. tag() returns the same builder
            // for a key it has already seen, so both entries end up in one file.
            tag(DamageTypeTags.IS_FIRE).add(FrontDamageTypes.FIRE_WHIRL);
            tag(DamageTypeTags.IS_EXPLOSION).add(FrontDamageTypes.METEOR);
            tag(DamageTypeTags.IS_FIRE).add(FrontDamageTypes.LAVA_BOMB);
        }
    }
}
