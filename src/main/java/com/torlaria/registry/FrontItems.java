/*
 * Registers the mod's items on one deferred register. These are handheld instruments and storm-kit
 * items limited to one per stack, wearable gear tied to the mod's armor materials, plain crafting
 * materials, and a BlockItem for each listed block. All four handheld instruments share
 * HandheldInstrumentItem and differ only in the InstrumentType passed in. Block items go through
 * block(), which names each item after its block, and all() exposes every registered entry to
 * callers.
 */
package com.torlaria.registry;

import com.torlaria.block.InstrumentType;
import com.torlaria.item.ForecastSlipItem;
import com.torlaria.item.FrontArmorMaterials;
import com.torlaria.item.HandheldInstrumentItem;
import com.torlaria.item.IceCoreSampleItem;
import com.torlaria.item.JetpackItem;
import com.torlaria.item.RadarMapItem;
import com.torlaria.item.SoundingDataItem;
import com.torlaria.item.StormGlassItem;
import com.torlaria.item.UpperAirKeyItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.equipment.ArmorType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item registry.
 */
public final class FrontItems {

    /**
     * Declared before every item field, because static fields initialize in textual order and an
     * item field placed above it would call registerItem on null.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("torlaria");

    // === Handheld instruments ===

    public static final DeferredItem<HandheldInstrumentItem> HANDHELD_BAROMETER =
        ITEMS.registerItem("handheld_barometer", p -> new HandheldInstrumentItem(InstrumentType.BAROMETER, p), p -> p.stacksTo(1));

    /**
     * Like the barometer, this differs from the other instruments only in its InstrumentType, and
     * stacksTo(1) keeps each one in its own slot.
     */
    public static final DeferredItem<HandheldInstrumentItem> HANDHELD_HYGROMETER =
        ITEMS.registerItem("handheld_hygrometer", p -> new HandheldInstrumentItem(InstrumentType.HYGROMETER, p), p -> p.stacksTo(1));

    public static final DeferredItem<HandheldInstrumentItem> HANDHELD_THERMOMETER =
        ITEMS.registerItem("handheld_thermometer", p -> new HandheldInstrumentItem(InstrumentType.THERMOMETER, p), p -> p.stacksTo(1));

    public static final DeferredItem<HandheldInstrumentItem> POCKET_ANEMOMETER =
        ITEMS.registerItem("pocket_anemometer", p -> new HandheldInstrumentItem(InstrumentType.WIND_VANE, p), p -> p.stacksTo(1));

    // === Storm kit ===

    public static final DeferredItem<ForecastSlipItem> FORECAST_SLIP =
        ITEMS.registerItem("forecast_slip", ForecastSlipItem::new, p -> p.stacksTo(1));

    public static final DeferredItem<RadarMapItem> RADAR_MAP =
        ITEMS.registerItem("radar_map", RadarMapItem::new, p -> p.stacksTo(1));

    /**
     * UNCOMMON rarity only colors the item's name, and this is the only storm-kit item given a
     * rarity.
     */
    public static final DeferredItem<SoundingDataItem> SOUNDING_DATA =
        ITEMS.registerItem("sounding_data", SoundingDataItem::new, p -> p.stacksTo(1).rarity(Rarity.UNCOMMON));

    public static final DeferredItem<StormGlassItem> STORM_GLASS =
        ITEMS.registerItem("storm_glass", StormGlassItem::new, p -> p.stacksTo(1));

    // === Climate survival gear ===

    public static final DeferredItem<Item> RAIN_CLOAK =
        ITEMS.registerItem("rain_cloak", Item::new, p -> p.humanoidArmor(FrontArmorMaterials.RAIN_CLOAK, ArmorType.CHESTPLATE));

    /**
     * The four insulated pieces share FrontArmorMaterials.INSULATED and differ only in slot, from
     * helmet to boots. The rain cloak uses its own material in the chest slot.
     */
    public static final DeferredItem<Item> INSULATED_HOOD =
        ITEMS.registerItem("insulated_hood", Item::new, p -> p.humanoidArmor(FrontArmorMaterials.INSULATED, ArmorType.HELMET));

    public static final DeferredItem<Item> INSULATED_COAT =
        ITEMS.registerItem("insulated_coat", Item::new, p -> p.humanoidArmor(FrontArmorMaterials.INSULATED, ArmorType.CHESTPLATE));

    public static final DeferredItem<Item> INSULATED_LEGGINGS =
        ITEMS.registerItem("insulated_leggings", Item::new, p -> p.humanoidArmor(FrontArmorMaterials.INSULATED, ArmorType.LEGGINGS));

    public static final DeferredItem<Item> INSULATED_BOOTS =
        ITEMS.registerItem("insulated_boots", Item::new, p -> p.humanoidArmor(FrontArmorMaterials.INSULATED, ArmorType.BOOTS));

    // === Ice tech ===

    public static final DeferredItem<IceCoreSampleItem> ICE_CORE_SAMPLE =
        ITEMS.registerItem("ice_core_sample", IceCoreSampleItem::new, p -> p.stacksTo(1));

    /**
     * registerSimpleItem with no properties gives a plain Item with default properties, which
     * stacks to 64.
     */
    public static final DeferredItem<Item> CHARGED_CRYSTAL =
        ITEMS.registerSimpleItem("charged_crystal");

    public static final DeferredItem<Item> RIME_DUST =
        ITEMS.registerSimpleItem("rime_dust");

    /**
     * durability(64) gives the key 64 points of damage before it breaks, and RARE rarity only
     * affects how its name is colored.
     */
    public static final DeferredItem<UpperAirKeyItem> UPPER_AIR_KEY =
        ITEMS.registerItem("upper_air_key", UpperAirKeyItem::new, p -> p.stacksTo(1).rarity(Rarity.RARE).durability(64));

    // === Radar equipment ===

    public static final DeferredItem<Item> COPPER_WIRE_COIL =
        ITEMS.registerSimpleItem("copper_wire_coil");

    // === Meteoric iron ===

    public static final DeferredItem<Item> RAW_METEORIC_IRON =
        ITEMS.registerSimpleItem("raw_meteoric_iron", p -> p.rarity(Rarity.UNCOMMON));

    public static final DeferredItem<Item> METEORIC_IRON_INGOT =
        ITEMS.registerSimpleItem("meteoric_iron_ingot", p -> p.rarity(Rarity.UNCOMMON));

    /**
     * Uses the chest slot like the rain cloak and insulated coat, so a player can wear only one of
     * the three at a time. EPIC is the highest rarity set in this registry.
     */
    public static final DeferredItem<JetpackItem> METEORIC_JETPACK =
        ITEMS.registerItem("meteoric_jetpack", JetpackItem::new,
            p -> p.humanoidArmor(FrontArmorMaterials.METEORIC, ArmorType.CHESTPLATE).rarity(Rarity.EPIC));

    // === Block items ===

    public static final DeferredItem<BlockItem> WEATHER_STATION_CORE =
        block(FrontBlocks.WEATHER_STATION_CORE);

    /**
     * Each block item is registered in the order listed, after all the other items, and takes its
     * block's id.
     */
    public static final DeferredItem<BlockItem> BAROMETER_BLOCK =
        block(FrontBlocks.BAROMETER_BLOCK);

    public static final DeferredItem<BlockItem> HYGROMETER_BLOCK =
        block(FrontBlocks.HYGROMETER_BLOCK);

    public static final DeferredItem<BlockItem> THERMOMETER_BLOCK =
        block(FrontBlocks.THERMOMETER_BLOCK);

    public static final DeferredItem<BlockItem> WIND_VANE =
        block(FrontBlocks.WIND_VANE);

    public static final DeferredItem<BlockItem> RAIN_GAUGE =
        block(FrontBlocks.RAIN_GAUGE);

    public static final DeferredItem<BlockItem> RADAR_DISH =
        block(FrontBlocks.RADAR_DISH);

    public static final DeferredItem<BlockItem> RADAR_CONSOLE =
        block(FrontBlocks.RADAR_CONSOLE);

    public static final DeferredItem<BlockItem> LIGHTNING_ROD_MAST =
        block(FrontBlocks.LIGHTNING_ROD_MAST);

    public static final DeferredItem<BlockItem> STORM_SHUTTER =
        block(FrontBlocks.STORM_SHUTTER);

    public static final DeferredItem<BlockItem> REINFORCED_GLASS =
        block(FrontBlocks.REINFORCED_GLASS);

    public static final DeferredItem<BlockItem> INSULATED_PANEL =
        block(FrontBlocks.INSULATED_PANEL);

    public static final DeferredItem<BlockItem> FROST_ICE_LAYER =
        block(FrontBlocks.FROST_ICE_LAYER);

    public static final DeferredItem<BlockItem> DUST_LAYER =
        block(FrontBlocks.DUST_LAYER);

    public static final DeferredItem<BlockItem> CLOUD_STONE =
        block(FrontBlocks.CLOUD_STONE);

    public static final DeferredItem<BlockItem> RIME_BLOCK =
        block(FrontBlocks.RIME_BLOCK);

    public static final DeferredItem<BlockItem> CHARGED_CRYSTAL_BLOCK =
        block(FrontBlocks.CHARGED_CRYSTAL_BLOCK);

    public static final DeferredItem<BlockItem> UPPER_AIR_PORTAL_FRAME =
        block(FrontBlocks.UPPER_AIR_PORTAL_FRAME);

    public static final DeferredItem<BlockItem> METEORITE =
        block(FrontBlocks.METEORITE);

    /**
     * registerSimpleBlockItem registers a plain BlockItem with default properties under the block
     * holder's path. These items therefore stack to 64, and an item's id changes whenever its
     * block's id does.
     */
    private static DeferredItem<BlockItem> block(DeferredBlock<?> block) {
        return ITEMS.registerSimpleBlockItem(block);
    }

    /**
     * Returns the register's entries as an Iterable, so callers can loop over every item above but
     * cannot add to them or index into them.
     */
    public static Iterable<DeferredHolder<Item, ? extends Item>> all() {
        return ITEMS.getEntries();
    }

    private FrontItems() {
    }
}
