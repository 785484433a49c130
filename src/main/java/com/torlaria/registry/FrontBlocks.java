/*
 * Registers the torlaria blocks through one deferred register. Each block pairs a factory with a
 * function that adjusts the default block properties. The instrument and machine presets at the
 * bottom hold the shared settings. Some blocks extend the machine preset, for example with
 * noOcclusion or a spawn rule. Blocks whose light depends on state read
 * UpperAirPortalFrameBlock.CHARGED or MeteoriteBlock.HOT.
 */
package com.torlaria.registry;

import com.torlaria.block.ChargedCrystalBlock;
import com.torlaria.block.DustLayerBlock;
import com.torlaria.block.FrostIceLayerBlock;
import com.torlaria.block.InstrumentBlock;
import com.torlaria.block.InstrumentType;
import com.torlaria.block.LightningRodMastBlock;
import com.torlaria.block.MeteoriteBlock;
import com.torlaria.block.RadarConsoleBlock;
import com.torlaria.block.RadarDishBlock;
import com.torlaria.block.StormShutterBlock;
import com.torlaria.block.UpperAirPortalFrameBlock;
import com.torlaria.block.WeatherStationCoreBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FrontBlocks {

    private FrontBlocks() {}

    /**
     * registerBlock takes a name, a factory that receives the finished properties, and a function
     * that edits those properties before the factory runs.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("torlaria");

    // ─── weather station ──────────────────────────────────────────
    public static final DeferredBlock<WeatherStationCoreBlock> WEATHER_STATION_CORE =
            BLOCKS.registerBlock("weather_station_core", WeatherStationCoreBlock::new, FrontBlocks::machine);

    /**
     * Each instrument uses the same InstrumentBlock class and instrument preset, and is told apart
     * only by the InstrumentType passed in.
     */
    public static final DeferredBlock<InstrumentBlock> BAROMETER_BLOCK =
            BLOCKS.registerBlock("barometer_block", p -> new InstrumentBlock(InstrumentType.BAROMETER, p),
                    FrontBlocks::instrument);

    public static final DeferredBlock<InstrumentBlock> HYGROMETER_BLOCK =
            BLOCKS.registerBlock("hygrometer_block", p -> new InstrumentBlock(InstrumentType.HYGROMETER, p),
                    FrontBlocks::instrument);

    public static final DeferredBlock<InstrumentBlock> THERMOMETER_BLOCK =
            BLOCKS.registerBlock("thermometer_block", p -> new InstrumentBlock(InstrumentType.THERMOMETER, p),
                    FrontBlocks::instrument);

    public static final DeferredBlock<InstrumentBlock> WIND_VANE =
            BLOCKS.registerBlock("wind_vane", p -> new InstrumentBlock(InstrumentType.WIND_VANE, p),
                    FrontBlocks::instrument);

    public static final DeferredBlock<InstrumentBlock> RAIN_GAUGE =
            BLOCKS.registerBlock("rain_gauge", p -> new InstrumentBlock(InstrumentType.RAIN_GAUGE, p),
                    FrontBlocks::instrument);

    // ─── radar tower ──────────────────────────────────────────────
    public static final DeferredBlock<RadarDishBlock> RADAR_DISH =
            BLOCKS.registerBlock("radar_dish", RadarDishBlock::new, p -> machine(p).noOcclusion());

    /**
     * The console uses the plain machine preset without noOcclusion, unlike the dish and the mast,
     * so it is treated as a full occluding cube.
     */
    public static final DeferredBlock<RadarConsoleBlock> RADAR_CONSOLE =
            BLOCKS.registerBlock("radar_console", RadarConsoleBlock::new, FrontBlocks::machine);

    // ─── storm protection ─────────────────────────────────────────
    public static final DeferredBlock<LightningRodMastBlock> LIGHTNING_ROD_MAST =
            BLOCKS.registerBlock("lightning_rod_mast", LightningRodMastBlock::new,
                    p -> machine(p).noOcclusion());

    /**
     * Adds to the machine preset a spawn rule that stops any mob spawning on the shutter.
     */
    public static final DeferredBlock<StormShutterBlock> STORM_SHUTTER =
            BLOCKS.registerBlock("storm_shutter", StormShutterBlock::new,
                    p -> machine(p).noOcclusion().isValidSpawn((s, l, pos, e) -> false));

    /**
     * Explosion resistance of 1200 is far above its hardness of 5, so it stays cheap to mine but
     * resists blasts. It conducts no redstone, does not suffocate, blocks no view and allows no
     * spawns.
     */
    public static final DeferredBlock<TransparentBlock> REINFORCED_GLASS =
            BLOCKS.registerBlock("reinforced_glass", TransparentBlock::new, p -> p
                    .mapColor(MapColor.NONE)
                    .strength(5.0f, 1200.0f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()
                    .isValidSpawn((s, l, pos, e) -> false)
                    .isRedstoneConductor((s, l, pos) -> false)
                    .isSuffocating((s, l, pos) -> false)
                    .isViewBlocking((s, l, pos) -> false));

    /**
     * A plain Block with only map colour, strength and sound. It has no custom behaviour class.
     */
    public static final DeferredBlock<Block> INSULATED_PANEL =
            BLOCKS.registerSimpleBlock("insulated_panel", p -> p
                    .mapColor(MapColor.WOOL)
                    .strength(1.5f, 3.0f)
                    .sound(SoundType.WOOL));

    // ─── season artefacts ─────────────────────────────────────────
    public static final DeferredBlock<FrostIceLayerBlock> FROST_ICE_LAYER =
            BLOCKS.registerBlock("frost_ice_layer", FrostIceLayerBlock::new, p -> p
                    .mapColor(MapColor.ICE)
                    .strength(0.2f)
                    .friction(0.98f)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .randomTicks()
                    .pushReaction(PushReaction.DESTROY)
                    .replaceable());

    /**
     * Like the frost layer, it random-ticks, breaks when a piston pushes it and can be replaced by
     * placement. It does not set noOcclusion.
     */
    public static final DeferredBlock<DustLayerBlock> DUST_LAYER =
            BLOCKS.registerBlock("dust_layer", DustLayerBlock::new, p -> p
                    .mapColor(MapColor.SAND)
                    .strength(0.1f)
                    .sound(SoundType.SAND)
                    .randomTicks()
                    .pushReaction(PushReaction.DESTROY)
                    .replaceable());

    /**
     * Sets the base-drum sound for a note block placed on it and needs the right tool to drop.
     */
    public static final DeferredBlock<Block> CLOUD_STONE =
            BLOCKS.registerSimpleBlock("cloud_stone", p -> p
                    .mapColor(MapColor.SNOW)
                    .strength(1.2f, 4.0f)
                    .sound(SoundType.CALCITE)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops());

    /**
     * Uses the same 0.98 friction as the frost ice layer, so both are slippery. Being
     * half-transparent with noOcclusion, it does not hide neighbouring faces.
     */
    public static final DeferredBlock<HalfTransparentBlock> RIME_BLOCK =
            BLOCKS.registerBlock("rime_block", HalfTransparentBlock::new, p -> p
                    .mapColor(MapColor.ICE)
                    .strength(0.8f)
                    .friction(0.98f)
                    .sound(SoundType.GLASS)
                    .noOcclusion());

    /**
     * Emits light level 9 in every state, because the lambda ignores the state.
     */
    public static final DeferredBlock<ChargedCrystalBlock> CHARGED_CRYSTAL_BLOCK =
            BLOCKS.registerBlock("charged_crystal_block", ChargedCrystalBlock::new, p -> p
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.AMETHYST)
                    .lightLevel(s -> 9)
                    .requiresCorrectToolForDrops());

    // ─── upper-air portal ─────────────────────────────────────────
    public static final DeferredBlock<UpperAirPortalFrameBlock> UPPER_AIR_PORTAL_FRAME =
            BLOCKS.registerBlock("upper_air_portal_frame", UpperAirPortalFrameBlock::new, p -> machine(p)
                    .lightLevel(s -> s.getValue(UpperAirPortalFrameBlock.CHARGED) ? 10 : 0));

    // ─── meteorite ────────────────────────────────────────────────
    public static final DeferredBlock<MeteoriteBlock> METEORITE =
            BLOCKS.registerBlock("meteorite", MeteoriteBlock::new, p -> p
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(6.0f, 12.0f)
                    .sound(SoundType.ANCIENT_DEBRIS)
                    .requiresCorrectToolForDrops()
                    .randomTicks()
                    .lightLevel(s -> s.getValue(MeteoriteBlock.HOT) ? 13 : 0)
                    .isValidSpawn((s, l, pos, e) -> false));

    // ─── shared property presets ──────────────────────────────────

    private static BlockBehaviour.Properties instrument(BlockBehaviour.Properties p) {
        // Preset shared by all five instruments: metal map colour, copper sound, strength 2 with
        // resistance 6, a tool needed for drops, and no occlusion.
        return p.mapColor(MapColor.METAL).strength(2.0f, 6.0f).sound(SoundType.COPPER)
                .requiresCorrectToolForDrops().noOcclusion();
    }

    /**
     * Base preset for the station core, radar and protection blocks. Callers chain extra settings
     * such as noOcclusion or lightLevel onto its result.
     */
    private static BlockBehaviour.Properties machine(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.METAL).strength(3.0f, 8.0f).sound(SoundType.METAL)
                .requiresCorrectToolForDrops();
    }
}
