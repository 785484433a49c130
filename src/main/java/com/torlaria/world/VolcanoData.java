package com.torlaria.world;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The shared state of the volcano pass, persisted with the world.
 *
 * <p>Holds one row per volcano, a list of cooling positions and a cooling start tick.
 *
 * <p>Missing keys fall back to empty lists or {@code 0} on load.
 */
public final class VolcanoData extends SavedData {

    /**
     * Fresh worlds start from the empty constructor; stored worlds go through load and save.
     */
    public static final SavedDataType<VolcanoData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("torlaria", "volcanoes"),
            VolcanoData::new,
            CompoundTag.CODEC.xmap(VolcanoData::load, VolcanoData::save));

    /**
     * One scheduled cone.
     */
    public static final class Volcano {

        public final BlockPos centre;
        public final long seed;
        /**
         * Mutable, unlike centre and seed, but changing it does not mark the data dirty.
         */
        public long untilEruption;

        public Volcano(BlockPos centre, long seed, long untilEruption) {
            this.centre = centre;
            this.seed = seed;
            this.untilEruption = untilEruption;
        }

        public int lakeY() {
            return VolcanoShape.lakeY(centre.getY());
        }

        public int rimY() {
            return VolcanoShape.rimY(centre.getY());
        }
    }

    private final List<Volcano> volcanoes = new ArrayList<>();

    /** Packed positions still waiting to cool; see {@link #cooling()}. */
    private final LongArrayList cooling = new LongArrayList();

    /** Tick set through {@link #setCoolFrom(long)}; {@code 0} when not stored. */
    private long coolFrom;

    /**
     * Returns the live list, so changes here reach the save only after the caller calls
     * setDirty().
     */
    public List<Volcano> volcanoes() {
        return volcanoes;
    }

    /** Finds the volcano in the same column (x and z) as {@code centre}, or {@code null}. */
    public Volcano find(BlockPos centre) {
        for (Volcano v : volcanoes) {
            // Only x and z are compared, so a volcano is found whatever its height, and with
            // several in one column the earliest in the list wins.
            if (v.centre.getX() == centre.getX() && v.centre.getZ() == centre.getZ()) {
                return v;
            }
        }
        return null;
    }

    /**
     * Packed positions still waiting to cool. Saved as a long array with the data.
     */
    public LongArrayList cooling() {
        // The live list; adding or removing positions does not mark the data dirty on its own.
        return cooling;
    }

    /** Tick set through {@link #setCoolFrom(long)}; {@code 0} when not stored. */
    public long coolFrom() {
        return coolFrom;
    }

    public void setCoolFrom(long tick) {
        coolFrom = tick;
        // Without this the new tick would not be written with the world.
        setDirty();
    }

    private CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Volcano v : volcanoes) {
            CompoundTag entry = new CompoundTag();
            // These keys must match the ones read in load.
            entry.putLong("centre", v.centre.asLong());
            entry.putLong("seed", v.seed);
            entry.putLong("until", v.untilEruption);
            list.add(entry);
        }
        tag.put("volcanoes", list);
        tag.put("cooling", new LongArrayTag(cooling.toLongArray()));
        tag.putLong("cool_from", coolFrom);
        return tag;
    }

    private static VolcanoData load(CompoundTag tag) {
        VolcanoData data = new VolcanoData();
        for (Tag t : tag.getListOrEmpty("volcanoes")) {
            // Entries that are not compound tags are skipped; missing fields inside an entry read
            // as 0.
            if (t instanceof CompoundTag entry) {
                data.volcanoes.add(new Volcano(
                        BlockPos.of(entry.getLongOr("centre", 0L)),
                        entry.getLongOr("seed", 0L),
                        entry.getLongOr("until", 0L)));
            }
        }
        tag.getLongArray("cooling").ifPresent(values -> data.cooling.addElements(0, values));
        data.coolFrom = tag.getLongOr("cool_from", 0L);
        return data;
    }
}
