package com.torlaria.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Overworld saved state for the global, dimension-wide apocalypse: whether it is active, its
 * end time and start time, so it survives restarts and reaches every player. Stored on the
 * overworld's DataStorage — all writes route through setDirty.
 */
public final class ApocalypseData extends SavedData {
    /** Sentinel `until` meaning the apocalypse runs indefinitely (from a negative duration). */
    public static final long PERMANENT = -1L;

    /**
     * Persisted as a compound tag, converted through save and load.
     */
    public static final SavedDataType<ApocalypseData> TYPE = new SavedDataType<>(
        Identifier.fromNamespaceAndPath("torlaria", "apocalypse"),
        ApocalypseData::new,
        CompoundTag.CODEC.xmap(ApocalypseData::load, ApocalypseData::save));

    private boolean global;
    private long until;
    private long start;

    public boolean global() {
        return global;
    }

    public long until() {
        return until;
    }

    public long start() {
        return start;
    }

    public boolean permanent() {
        return global && until == PERMANENT;
    }

    /** True while the global apocalypse is active at the given overworld game time. */
    public boolean activeAt(long now) {
        // `until` is exclusive: at now == until the apocalypse is over. PERMANENT ignores the
        // clock entirely.
        return global && (until == PERMANENT || now < until);
    }

    /**
     * Always marks the global apocalypse active. `until` is either PERMANENT or an overworld game
     * time.
     */
    public void set(long start, long until) {
        this.global = true;
        this.start = start;
        this.until = until;
        setDirty();
    }

    public void reset() {
        this.global = false;
        this.until = 0L;
        this.start = 0L;
        setDirty();
    }

    private CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("global", global);
        tag.putLong("until", until);
        tag.putLong("start", start);
        return tag;
    }

    /**
     * Missing keys load as an inactive record with zeroed times.
     */
    private static ApocalypseData load(CompoundTag tag) {
        ApocalypseData data = new ApocalypseData();
        data.global = tag.getBooleanOr("global", false);
        data.until = tag.getLongOr("until", 0L);
        data.start = tag.getLongOr("start", 0L);
        return data;
    }
}
