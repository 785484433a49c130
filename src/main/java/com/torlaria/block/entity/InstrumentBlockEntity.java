/*
 * Samples the atmosphere cell at the block's position on one game tick in every twenty, staggered
 * by position, and keeps the latest reading, its previous value, wind heading and precipitation
 * ordinal for the client and for comparators. serverTick adds to a bounded history at most once
 * per configured simulation interval. It calls sync and a comparator neighbour update only when
 * the reading has moved by at least 0.1 since the last sync. The instrument type comes from the
 * current block, so one entity class serves every InstrumentBlock.
 */
package com.torlaria.block.entity;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.block.InstrumentBlock;
import com.torlaria.block.InstrumentType;
import com.torlaria.world.RoomInsulation;
import com.torlaria.world.WeatherQuery;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Backing store for the five field instruments (type taken from the block). Once a second it reads
 * the local atmosphere cell, appends the reading to a history every simulation interval, and syncs
 * the value and updates comparators when the reading changes noticeably.
 */
public class InstrumentBlockEntity extends SyncedBlockEntity {
    /**
     * Caps the history at the 48 most recent interval samples; older entries are removed from the
     * front.
     */
    public static final int HISTORY_LENGTH = 48;

    /**
     * Oldest reading first; history() returns this list itself rather than a copy.
     */
    private final List<Float> history = new ArrayList<>();
    private float value;
    private float previous;
    private float heading;
    private int precipType;
    /**
     * Long.MIN_VALUE means never sampled, so the first successful tick records a history entry
     * whatever the interval.
     */
    private long lastSampleTick = Long.MIN_VALUE;
    /**
     * NaN means nothing synced yet; it is not saved, so after a reload the first successful sample
     * always syncs.
     */
    private float lastSyncedValue = Float.NaN;

    public InstrumentBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public InstrumentType instrument() {
        // Falls back to BAROMETER whenever the current block is not an InstrumentBlock.
        return getBlockState().getBlock() instanceof InstrumentBlock b ? b.type() : InstrumentType.BAROMETER;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, InstrumentBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Each position fires on the one tick in twenty where game time mod 20 equals its packed
        // position mod 20; floorMod keeps negative packed values in 0..19, e.g. a position packing
        // to -3 fires when time % 20 is 17.
        if (level.getGameTime() % 20L != Math.floorMod(pos.asLong(), 20L)) return;

        AtmosCell cell = WeatherQuery.cellAt(serverLevel, pos);
        // Without a cell nothing is updated and every field keeps its last value.
        if (cell == null) return;
        InstrumentType type = be.instrument();
        float read = type.read(cell);
        be.previous = type.readPrevious(cell);
        if (type == InstrumentType.THERMOMETER) {
            // Indoors, the room's insulation adjusts the measured temperature, and the previous one
            // alike so the trend compares the two on the same basis.
            read = RoomInsulation.effectiveTemperature(serverLevel, pos, read);
            be.previous = RoomInsulation.effectiveTemperature(serverLevel, pos, be.previous);
        }
        be.value = read;
        be.heading = cell.windHeading();
        be.precipType = cell.precip.ordinal();

        long interval = FrontConfig.COMMON.simulationIntervalTicks.get();
        // Example: with an interval of 600 and the last sample at tick 1000, the next entry is
        // taken on the first firing tick at or after 1600.
        if (be.lastSampleTick == Long.MIN_VALUE || level.getGameTime() - be.lastSampleTick >= interval) {
            be.lastSampleTick = level.getGameTime();
            be.history.add(read);
            while (be.history.size() > HISTORY_LENGTH) be.history.remove(0);
            // Only a new history entry marks the entity for saving here; reading changes between
            // samples go out through sync instead.
            be.setChanged();
        }
        // The threshold is in the reading's own units: after syncing 20.0, a reading of 20.05 is
        // skipped and 20.2 syncs.
        if (Float.isNaN(be.lastSyncedValue) || Math.abs(be.lastSyncedValue - read) >= 0.1F) {
            be.lastSyncedValue = read;
            be.sync();
            // Comparators read comparatorSignal, so they are refreshed together with the client.
            level.updateNeighbourForOutputSignal(pos, state.getBlock());
        }
    }

    public float value() {
        return value;
    }

    public float previous() {
        return previous;
    }

    public float heading() {
        return heading;
    }

    public int precipType() {
        return precipType;
    }

    public List<Float> history() {
        return history;
    }

    /** Comparator output: the reading normalised to 0..15. */
    public int comparatorSignal() {
        // Maps each type's range onto 0..1: barometer 960..1040, hygrometer 0..100, thermometer
        // -30..40, wind vane 0..30, rain gauge 0..60.
        float normalized = switch (instrument()) {
            case BAROMETER -> (value - 960.0F) / 80.0F;
            case HYGROMETER -> value / 100.0F;
            case THERMOMETER -> (value + 30.0F) / 70.0F;
            case WIND_VANE -> value / 30.0F;
            case RAIN_GAUGE -> value / 60.0F;
        };
        // Example: a barometer value of 1000 gives 0.5, times 15 is 7.5, which rounds to 8;
        // readings outside the range clamp to 0 or 15.
        return Math.max(0, Math.min(15, Math.round(normalized * 15.0F)));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putFloat("value", value);
        output.putFloat("previous", previous);
        output.putFloat("heading", heading);
        output.putInt("precip", precipType);
        output.putLong("last_sample", lastSampleTick);
        output.store("history", Codec.FLOAT.listOf(), List.copyOf(history));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        value = input.getFloatOr("value", 0.0F);
        previous = input.getFloatOr("previous", 0.0F);
        heading = input.getFloatOr("heading", 0.0F);
        precipType = input.getIntOr("precip", 0);
        // A missing key restores the never-sampled marker, so the next firing tick records at
        // once.
        lastSampleTick = input.getLongOr("last_sample", Long.MIN_VALUE);
        history.clear();
        // A missing history key leaves the list empty.
        input.read("history", Codec.FLOAT.listOf()).ifPresent(history::addAll);
    }

}
