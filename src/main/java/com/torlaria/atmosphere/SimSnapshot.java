package com.torlaria.atmosphere;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;

/**
 * The simulation state a step advances from: cells, active cell keys, features and parameters.
 */
public record SimSnapshot(
        Long2ObjectOpenHashMap<AtmosCell> cells,
        LongOpenHashSet active,
        List<WeatherFront> fronts,
        List<StormRecord> storms,
        int nextId,
        SimParams params
) {
}
