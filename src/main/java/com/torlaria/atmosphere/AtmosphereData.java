package com.torlaria.atmosphere;

import com.torlaria.Front;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-level persistent store for the atmospheric grid, the front list, storm
 * records, standing flood water and tracked lightning masts.
 *
 * <p>Cells are stored compactly as two parallel int arrays: cell coordinates and
 * a flat payload of float bits.
 */
public final class AtmosphereData extends SavedData {

    /**
     * Fresh data starts with cellSize 0, and the codec routes saving and loading through save()
     * and load().
     */
    public static final SavedDataType<AtmosphereData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("torlaria", "atmosphere"),
            AtmosphereData::new,
            CompoundTag.CODEC.xmap(AtmosphereData::load, AtmosphereData::save));

    /** The cell size this data was generated with. {@code 0} = not yet set. A
     *  mismatch against the requested size discards the stored grid. */
    private int cellSize;
    private final Long2ObjectOpenHashMap<AtmosCell> cells = new Long2ObjectOpenHashMap<>();
    private final List<WeatherFront> fronts = new ArrayList<>();
    private final List<StormRecord> storms = new ArrayList<>();
    /** Per-cell standing-water set: cell key -&gt; packed water-block positions. */
    private final Long2ObjectOpenHashMap<LongOpenHashSet> floodWater = new Long2ObjectOpenHashMap<>();
    /** Packed positions of tracked lightning masts. */
    private final LongOpenHashSet lightningMasts = new LongOpenHashSet();
    private int nextId = 1;
    private long simTicks;

    public AtmosphereData() {
        this.cellSize = 0;
    }

    /** The cell size this store's grid was built at (0 = unset). */
    public int cellSize() {
        return cellSize;
    }

    /**
     * Ensures the stored grid matches the given cell size. On a mismatch the cells,
     * fronts and storms are discarded so the grid gets re-seeded at the new size;
     * a warning is logged unless the size was previously unset.
     */
    public void ensureCellSize(int configured) {
        // Equal sizes are a no-op and do not mark the data dirty. A stored size of 0, from fresh
        // data or a save without "cell_size", resets without a warning. Flood water, lightning
        // masts, nextId and simTicks survive the reset.
        if (cellSize != configured) {
            if (cellSize != 0) {
                Front.LOGGER.warn("Front cell size changed from {} to {}; resetting stored atmospheric cells",
                        cellSize, configured);
            }
            cellSize = configured;
            cells.clear();
            fronts.clear();
            storms.clear();
            setDirty();
        }
    }

    // ---- cell access ----------------------------------------------------

    public AtmosCell getCell(int cx, int cz) {
        return cells.get(AtmosCell.key(cx, cz));
    }

    public AtmosCell getCell(long key) {
        return cells.get(key);
    }

    public void putCell(AtmosCell cell) {
        // Replaces any cell already at the same key.
        cells.put(cell.key(), cell);
        setDirty();
    }

    /**
     * This is the live map. Changes made through it, or through fronts(), storms(), the
     * flood-water sets and lightningMasts(), do not call setDirty, so the caller must.
     */
    public Long2ObjectOpenHashMap<AtmosCell> cells() {
        return cells;
    }

    // ---- fronts & storms ------------------------------------------------

    public List<WeatherFront> fronts() {
        return fronts;
    }

    public List<StormRecord> storms() {
        return storms;
    }

    /** Storm record with the given id, or {@code null}. */
    public StormRecord storm(int id) {
        // Linear scan, so with duplicate ids the first match wins.
        for (StormRecord s : storms) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    public int nextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        // Does not mark the data dirty.
        this.nextId = nextId;
    }

    /** Allocates the next id for a front or storm and marks the data dirty. */
    public int allocateId() {
        // Returns the current value, then advances. Fronts and storms both draw from this one
        // counter.
        int id = nextId++;
        setDirty();
        return id;
    }

    /** Total simulation ticks elapsed. */
    public long simTicks() {
        return simTicks;
    }

    public void advanceSimTicks(long ticks) {
        // Does not mark the data dirty, so the new total is written only once something else does.
        this.simTicks += ticks;
    }

    // ---- flood water (standing water persisted per cell) ---------------

    /** Packed water-block positions standing in the given cell (lazily created). */
    public LongOpenHashSet floodWater(long cellKey) {
        // Creates and keeps an empty set on first access. Empty sets are skipped on save, so they
        // are gone after a reload.
        return floodWater.computeIfAbsent(cellKey, k -> new LongOpenHashSet());
    }

    /** The standing-water set for a cell, or {@code null} if it has none. */
    public LongOpenHashSet floodWaterIfPresent(long cellKey) {
        return floodWater.get(cellKey);
    }

    /** All cells that have recorded standing water. */
    public Long2ObjectOpenHashMap<LongOpenHashSet> allFloodWater() {
        return floodWater;
    }

    /** Whether a position is a recorded standing-water block. */
    public boolean isFloodWater(long cellKey, long pos) {
        LongOpenHashSet set = floodWater.get(cellKey);
        return set != null && set.contains(pos);
    }

    /** Tracked lightning mast positions. */
    public LongOpenHashSet lightningMasts() {
        return lightningMasts;
    }

    /** Replaces the front list wholesale with the given fronts. */
    public void replaceFronts(List<WeatherFront> next) {
        this.fronts.clear();
        this.fronts.addAll(next);
        setDirty();
    }

    public void replaceStorms(List<StormRecord> next) {
        this.storms.clear();
        this.storms.addAll(next);
        setDirty();
    }

    // ---- persistence ----------------------------------------------------

    private CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("cell_size", cellSize);
        tag.putInt("next_id", nextId);
        tag.putLong("sim_ticks", simTicks);

        // Cells -> compact parallel arrays.
        int n = cells.size();
        // coords holds cx, cz pairs, and values holds FLOAT_COUNT bit patterns per cell in the
        // same order. Two cells give 4 coords and 60 values.
        int[] coords = new int[n * 2];
        int[] values = new int[n * AtmosCell.FLOAT_COUNT];
        // One buffer is reused because writeFloats fills every FLOAT_COUNT slot each time.
        float[] fbuf = new float[AtmosCell.FLOAT_COUNT];
        int i = 0;
        for (AtmosCell c : cells.values()) {
            coords[i * 2] = c.cx;
            coords[i * 2 + 1] = c.cz;
            c.writeFloats(fbuf, 0);
            for (int k = 0; k < AtmosCell.FLOAT_COUNT; k++) {
                // Stored as raw bits so each float reads back as the same value through
                // intBitsToFloat.
                values[i * AtmosCell.FLOAT_COUNT + k] = Float.floatToIntBits(fbuf[k]);
            }
            i++;
        }
        // Recorded so load can reject cells written with a different field count.
        tag.putInt("cell_float_count", AtmosCell.FLOAT_COUNT);
        tag.put("cell_coords", new IntArrayTag(coords));
        tag.put("cell_values", new IntArrayTag(values));

        ListTag frontList = new ListTag();
        for (WeatherFront f : fronts) {
            frontList.add(f.save());
        }
        tag.put("fronts", frontList);

        ListTag stormList = new ListTag();
        for (StormRecord s : storms) {
            stormList.add(s.save());
        }
        tag.put("storms", stormList);

        // Standing flood water, persisted per cell; empty sets are skipped.
        ListTag floods = new ListTag();
        for (Long2ObjectMap.Entry<LongOpenHashSet> e : floodWater.long2ObjectEntrySet()) {
            if (e.getValue().isEmpty()) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.putLong("cell", e.getLongKey());
            entry.put("positions", new LongArrayTag(e.getValue().toLongArray()));
            floods.add(entry);
        }
        tag.put("flood_water", floods);
        tag.put("lightning_masts", new LongArrayTag(lightningMasts.toLongArray()));
        return tag;
    }

    private static AtmosphereData load(CompoundTag tag) {
        AtmosphereData data = new AtmosphereData();
        // A missing size loads as 0, so the next ensureCellSize adopts the configured size and
        // drops the cells without a warning.
        data.cellSize = tag.getIntOr("cell_size", 0);
        data.nextId = tag.getIntOr("next_id", 1);
        data.simTicks = tag.getLongOr("sim_ticks", 0L);

        // An absent count is taken to mean the current layout.
        int fc = tag.getIntOr("cell_float_count", AtmosCell.FLOAT_COUNT);
        int[] coords = tag.getIntArray("cell_coords").orElse(new int[0]);
        int[] values = tag.getIntArray("cell_values").orElse(new int[0]);
        // The whole grid is accepted or dropped together: three cells need 6 coords and exactly 90
        // values. Fronts, storms and flood water still load either way.
        if (fc == AtmosCell.FLOAT_COUNT && values.length == (coords.length / 2) * fc) {
            float[] fbuf = new float[fc];
            for (int i = 0; i < coords.length / 2; i++) {
                AtmosCell c = new AtmosCell(coords[i * 2], coords[i * 2 + 1]);
                for (int k = 0; k < fc; k++) {
                    fbuf[k] = Float.intBitsToFloat(values[i * fc + k]);
                }
                c.readFloats(fbuf, 0);
                // With duplicate coordinates, the later entry overwrites the earlier one.
                data.cells.put(c.key(), c);
            }
        } else if (coords.length > 0) {
            // Incompatible layout — the stored cells are dropped and get re-seeded.
            Front.LOGGER.warn("Front atmospheric cell data has an unexpected layout; cells will be re-seeded");
        }

        ListTag frontList = tag.getListOrEmpty("fronts");
        for (Tag t : frontList) {
            // Non-compound entries are skipped rather than failing the load.
            if (t instanceof CompoundTag ct) {
                data.fronts.add(WeatherFront.load(ct));
            }
        }
        ListTag stormList = tag.getListOrEmpty("storms");
        for (Tag t : stormList) {
            if (t instanceof CompoundTag ct) {
                data.storms.add(StormRecord.load(ct));
            }
        }
        for (Tag t : tag.getListOrEmpty("flood_water")) {
            if (t instanceof CompoundTag ct) {
                // A missing cell key falls back to 0, which is the key of cell (0, 0).
                long cell = ct.getLongOr("cell", 0L);
                long[] positions = ct.getLongArray("positions").orElse(new long[0]);
                LongOpenHashSet set = new LongOpenHashSet(positions);
                // Empty sets are not restored, matching save().
                if (!set.isEmpty()) {
                    data.floodWater.put(cell, set);
                }
            }
        }
        for (long pos : tag.getLongArray("lightning_masts").orElse(new long[0])) {
            data.lightningMasts.add(pos);
        }
        return data;
    }
}
