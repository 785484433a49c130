/*
 * Tests the atmosphere simulator and the forecast engine on a hand-built 10 x 10 region split into
 * two air masses, with no game running. Each test builds a fresh snapshot through region and calls
 * AtmosphereSimulator.step or ForecastEngine.run on it directly. A SimResult carries the changed
 * cells, the fronts, the storms and the next id. The first test merges those into the live map and
 * wraps them in a new snapshot whose params are advanced one interval, so repeated steps behave
 * like a running simulation.
 */
package com.torlaria.atmosphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The simulator core on a region of cells built here, with the config's default knobs. */
class AtmosphereSimulatorTest {

    /** A 10 x 10 region: cold dry air in the west, warm moist low-pressure air in the east. */
    private static SimSnapshot region(long simTicks) {
        // Every cell is put both in the map and in the active set, so a step works on all 100
        // cells.
        Long2ObjectOpenHashMap<AtmosCell> cells = new Long2ObjectOpenHashMap<>();
        LongOpenHashSet active = new LongOpenHashSet();
        for (int x = 0; x < 10; x++) {
            for (int z = 0; z < 10; z++) {
                AtmosCell c = new AtmosCell(x, z);
                // Columns 0-4 are cold and 5-9 warm, so the air-mass boundary runs between x = 4
                // and x = 5.
                boolean warm = x >= 5;
                // The base values equal the starting values, so each cell begins at its own
                // baseline.
                c.temperature = c.baseTemperature = warm ? 27f : -6f;
                c.humidity = c.baseHumidity = warm ? 92f : 25f;
                c.pressure = c.basePressure = warm ? 996f : 1030f;
                c.cloudCover = warm ? 90f : 10f;
                // The two halves blow in opposite directions, the west half toward +x and the east
                // half toward -x, so the air meets at the boundary.
                c.windX = warm ? -6f : 8f;
                cells.put(c.key(), c);
                active.add(c.key());
            }
        }
        SimParams params = SimParams.fromConfig(64, simTicks, 42L, 0.5, SeasonState.NEUTRAL, 1.0);
        // Fronts and storms start as empty mutable lists with the next id at 1; a test can add a
        // storm to them before stepping.
        return new SimSnapshot(cells, active, new ArrayList<>(), new ArrayList<>(), 1, params);
    }

    @Test
    void stepsMoveTheWeatherAndFormFeatures() {
        SimSnapshot snap = region(0);
        // The cell is copied, so the later comparison has its values from before any step.
        AtmosCell before = snap.cells().get(AtmosCell.key(5, 5)).copy();
        boolean precipitating = false;
        int formed = 0;
        // The loop runs at most 40 steps and stops early once a front exists, at least one storm
        // has formed and some updated cell has been precipitating; formed and precipitating
        // accumulate over all steps.
        for (int i = 0; i < 40; i++) {
            SimResult r = AtmosphereSimulator.step(snap, true);
            // The updated cells are merged into the same map the next snapshot reuses, so each
            // step starts from the previous one's output.
            snap.cells().putAll(r.updated());
            formed += r.formedStorms().size();
            for (AtmosCell c : r.updated().values()) {
                precipitating |= c.precip.isFalling();
            }
            // Fronts, storms and the id counter come from the result, and the params move on by
            // one intervalTicks, so time advances once per step.
            snap = new SimSnapshot(snap.cells(), snap.active(), r.fronts(), r.storms(), r.nextId(),
                    snap.params().advancedBy(snap.params().intervalTicks(), SeasonState.NEUTRAL, 1.0));
            if (!r.fronts().isEmpty() && formed > 0 && precipitating) {
                break;
            }
        }
        AtmosCell after = snap.cells().get(AtmosCell.key(5, 5));
        assertNotEquals(before.pressure, after.pressure);
        assertNotEquals(before.windSpeed(), after.windSpeed());
        assertTrue(precipitating, "warm moist low-pressure air should precipitate");
        assertFalse(snap.fronts().isEmpty(), "the air-mass boundary should make a front");
        assertTrue(formed > 0, "the convective cells should form a storm");
    }

    @Test
    void supercellsAndTyphoonsBothTurnTheWindCyclonically() {
        double[] spin = new double[2];
        for (int i = 0; i < 2; i++) {
            // Both snapshots are built identically and stepped once, so the storm is their only
            // difference and the wind difference isolates its effect.
            SimSnapshot calm = region(0), stormy = region(0);
            StormRecord storm = new StormRecord(1, i == 0 ? StormType.SUPERCELL : StormType.CYCLONE, 320, 320, 1f, 6000, 200f);
            storm.intensity = 1f;
            stormy.storms().add(storm);
            long key = AtmosCell.key(5, 5); // its centre lies 32 blocks south-east of the storm's
            AtmosCell without = AtmosphereSimulator.step(calm, false).updated().get(key);
            AtmosCell with = AtmosphereSimulator.step(stormy, false).updated().get(key);
            // The spin is the cross product of the storm-to-cell offset (32, 32) with the wind
            // change. For example, a change of (+1, -1) gives 32 * (-1) - 32 * 1 = -64, which is
            // negative.
            spin[i] = 32.0 * (with.windZ - without.windZ) - 32.0 * (with.windX - without.windX);
        }
        assertTrue(spin[0] < 0 && spin[1] < 0, "both turn the same way as the typhoon: " + spin[0] + ", " + spin[1]);
    }

    @Test
    void forecastRollsTheRegionForwardHourByHour() {
        SimSnapshot snap = region(1000);
        long station = AtmosCell.key(7, 5);
        // Asks for 12 hourly entries at the warm-half cell (7, 5), whose starting pressure is 996.
        Forecast f = ForecastEngine.run(snap, station, 12, 1.0, 1.0, 7L, 1000L);
        assertEquals(12, f.entries().size());
        for (int h = 0; h < 12; h++) {
            assertEquals(h + 1, f.entries().get(h).hour());
        }
        // The first and last hours differ, so the engine rolls the region forward and does not
        // repeat the starting state.
        assertNotEquals(f.entries().get(0).pressure(), f.entries().get(11).pressure());
        // The forecast runs without changing the snapshot's own cells, so the station still holds
        // its initial 996.
        assertEquals(996f, snap.cells().get(station).pressure, "the live region is not written");
    }

    @Test
    void forecastStopsWhenTheStationCellIsMissing() {
        // Cell (50, 50) lies outside the 10 x 10 region, and the forecast comes back with no
        // entries rather than throwing.
        Forecast f = ForecastEngine.run(region(0), AtmosCell.key(50, 50), 6, 1.0, 1.0, 7L, 0L);
        assertTrue(f.entries().isEmpty());
    }
}
