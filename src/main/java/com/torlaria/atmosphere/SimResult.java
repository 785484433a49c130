package com.torlaria.atmosphere;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;

/**
 * The output of one worker-side step: the updated cells and the evolved feature lists.
 */
public record SimResult(
        Long2ObjectOpenHashMap<AtmosCell> updated,
        List<WeatherFront> fronts,
        List<StormRecord> storms,
        List<StormRecord> formedStorms,
        int nextId,
        long durationNanos,
        int activeCells
) {
}
