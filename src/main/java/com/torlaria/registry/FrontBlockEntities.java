/*
 * Registers block entity types for the weather station core, the five instruments and the radar
 * console. Each type is tied to exactly one block from FrontBlocks. The five instruments share
 * InstrumentBlockEntity but get separate types, so each instance knows which type it belongs to.
 */
package com.torlaria.registry;

import com.torlaria.block.entity.InstrumentBlockEntity;
import com.torlaria.block.entity.RadarConsoleBlockEntity;
import com.torlaria.block.entity.WeatherStationCoreBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The weather station + instruments are block entities; so is the radar console. */
public final class FrontBlockEntities {

    private FrontBlockEntities() {}

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "torlaria");

    /**
     * The block is looked up when the register supplier runs, so it must already be registered by
     * then.
     */
    public static final Supplier<BlockEntityType<WeatherStationCoreBlockEntity>> WEATHER_STATION_CORE =
            BLOCK_ENTITIES.register("weather_station_core", () -> new BlockEntityType<>(
                    WeatherStationCoreBlockEntity::new,
                    FrontBlocks.WEATHER_STATION_CORE.get()));

    /**
     * The lambda reads this same field only when a block entity is created, after registration, so
     * it passes its own type into the shared InstrumentBlockEntity constructor.
     */
    public static final Supplier<BlockEntityType<InstrumentBlockEntity>> BAROMETER_BLOCK =
            BLOCK_ENTITIES.register("barometer_block", () -> new BlockEntityType<>(
                    (pos, state) -> new InstrumentBlockEntity(FrontBlockEntities.BAROMETER_BLOCK.get(), pos, state),
                    FrontBlocks.BAROMETER_BLOCK.get()));

    /**
     * Follows the same pattern as the barometer: a shared entity class, with its own type bound to
     * one block.
     */
    public static final Supplier<BlockEntityType<InstrumentBlockEntity>> HYGROMETER_BLOCK =
            BLOCK_ENTITIES.register("hygrometer_block", () -> new BlockEntityType<>(
                    (pos, state) -> new InstrumentBlockEntity(FrontBlockEntities.HYGROMETER_BLOCK.get(), pos, state),
                    FrontBlocks.HYGROMETER_BLOCK.get()));

    public static final Supplier<BlockEntityType<InstrumentBlockEntity>> THERMOMETER_BLOCK =
            BLOCK_ENTITIES.register("thermometer_block", () -> new BlockEntityType<>(
                    (pos, state) -> new InstrumentBlockEntity(FrontBlockEntities.THERMOMETER_BLOCK.get(), pos, state),
                    FrontBlocks.THERMOMETER_BLOCK.get()));

    public static final Supplier<BlockEntityType<InstrumentBlockEntity>> WIND_VANE =
            BLOCK_ENTITIES.register("wind_vane", () -> new BlockEntityType<>(
                    (pos, state) -> new InstrumentBlockEntity(FrontBlockEntities.WIND_VANE.get(), pos, state),
                    FrontBlocks.WIND_VANE.get()));

    public static final Supplier<BlockEntityType<InstrumentBlockEntity>> RAIN_GAUGE =
            BLOCK_ENTITIES.register("rain_gauge", () -> new BlockEntityType<>(
                    (pos, state) -> new InstrumentBlockEntity(FrontBlockEntities.RAIN_GAUGE.get(), pos, state),
                    FrontBlocks.RAIN_GAUGE.get()));

    /**
     * The console's own constructor supplies its type, unlike the instruments, which receive it as
     * an argument.
     */
    public static final Supplier<BlockEntityType<RadarConsoleBlockEntity>> RADAR_CONSOLE =
            BLOCK_ENTITIES.register("radar_console", () -> new BlockEntityType<>(
                    RadarConsoleBlockEntity::new,
                    FrontBlocks.RADAR_CONSOLE.get()));
}
