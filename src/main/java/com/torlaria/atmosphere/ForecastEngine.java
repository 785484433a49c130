package com.torlaria.atmosphere;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Generates a {@link Forecast} by rolling the shared simulator forward from a copy of a region.
 *
 * <p>It calls {@link AtmosphereSimulator#step}, so the forecast follows the same physics as the
 * real weather. Uncertainty enters afterwards: each rolled-out entry is perturbed with noise scaled
 * by {@code (1 - confidence)} and by lead time, so far-out entries are perturbed more than near
 * ones.
 *
 * @apiNote Pure: holds no state between calls; everything it needs is passed in.
 * @see Forecast
 * @see AtmosphereSimulator#step
 */
public final class ForecastEngine {

    private ForecastEngine() {}

    /** Game ticks in one in-game hour — the forecast entry cadence. */
    public static final int TICKS_PER_HOUR = 1000;

    /**
     * Rolls out a forecast for {@code horizonHours} from a deep copy of {@code region}, then applies
     * confidence-scaled, lead-time-scaled noise to every entry.
     *
     * @param region       the live region snapshot (seeds the rollout; not mutated)
     * @param stationKey   the key of the cell to describe entries for
     * @param horizonHours forecast reach in hours (one entry per hour)
     * @param confidence   0 = fully noisy, 1 = clean; scales how much noise is added
     * @param noiseFactor  overall scale of the added noise
     * @param seed         seed of the noise generator
     * @param issuedAt     game time the forecast is generated for
     * @return the noisy forecast; the rollout stops early if the station cell disappears
     */
    public static Forecast run(SimSnapshot region, long stationKey, int horizonHours,
                               double confidence, double noiseFactor, long seed, long issuedAt) {
        SimParams base = region.params();
        // Example: intervalTicks 20 gives a factor of 50, so each step covers an hour's worth of
        // change.
        double dtFactor = TICKS_PER_HOUR / (double) base.intervalTicks();

        // Clean (noiseless) rollout: roll the shared simulator forward an hour at a time.
        Long2ObjectOpenHashMap<AtmosCell> cells = new Long2ObjectOpenHashMap<>(region.cells().size());
        // Cells, fronts and storms are copied so the rollout never writes into the live region.
        region.cells().forEach((k, v) -> cells.put(k, v.copy()));
        List<WeatherFront> fronts = new ArrayList<>();
        region.fronts().forEach(f -> fronts.add(f.copy()));
        List<StormRecord> storms = new ArrayList<>();
        region.storms().forEach(s -> storms.add(s.copy()));
        int nextId = region.nextId();

        List<ForecastEntry> raw = new ArrayList<>(horizonHours);
        for (int h = 1; h <= horizonHours; h++) {
            // Step parameters advanced by h hours, with deltas scaled to one hour.
            SimParams hourParams = base.advancedBy(TICKS_PER_HOUR * h, base.season(), dtFactor);
            // Every hour reuses the same working map and lists; step results are written back into
            // them below.
            SimSnapshot snap = new SimSnapshot(cells, region.active(), fronts, storms, nextId, hourParams);
            SimResult r = AtmosphereSimulator.step(snap, false);
            // Only cells the step returned are replaced; the rest carry over unchanged.
            r.updated().forEach((k, v) -> cells.put(k, v));
            fronts.clear();
            fronts.addAll(r.fronts());
            storms.clear();
            storms.addAll(r.storms());
            nextId = r.nextId();

            AtmosCell station = cells.get(stationKey);
            // From here on entries may be fewer than horizonHours.
            if (station == null) break;
            raw.add(describe(h, station, storms, hourParams));
        }

        // Inject noise scaled by confidence and lead time.
        Random rnd = new Random(seed);
        double conf = Math.max(0, Math.min(1, confidence));
        List<ForecastEntry> entries = new ArrayList<>(raw.size());
        for (ForecastEntry e : raw) {
            // Example: hour 1 of 12 gives 0.3125 and the last hour gives 1.0. The max guards a
            // horizon of 0.
            double lead = 0.25 + 0.75 * e.hour() / Math.max(1, (double) horizonHours);
            // Confidence 1 makes n zero, so the entries stay clean.
            double n = noiseFactor * (1.0 - conf) * lead;
            float temp = (float) (e.temperature() + rnd.nextGaussian() * 4.0 * n);
            float pressure = (float) (e.pressure() + rnd.nextGaussian() * 5.0 * n);
            float humidity = clamp((float) (e.humidity() + rnd.nextGaussian() * 12.0 * n), 0, 100);
            float cloud = clamp((float) (e.cloudCover() + rnd.nextGaussian() * 20.0 * n), 0, 100);
            float pChance = clamp((float) (e.precipChance() + rnd.nextGaussian() * 0.3 * n), 0, 1);
            float storm = clamp((float) (e.stormRisk() + rnd.nextGaussian() * 0.3 * n), 0, 1);
            float wind = Math.max(0, (float) (e.windSpeed() + rnd.nextGaussian() * 4.0 * n));
            PrecipType pt = e.precip();
            // The type follows the noisy chance, using the same 0.5 split as describe. Newly
            // invented precipitation is snow below 0 °C on the noisy temperature.
            if (pChance < 0.5F) pt = PrecipType.NONE;
            else if (pt == PrecipType.NONE) pt = temp < 0.0F ? PrecipType.SNOW : PrecipType.RAIN;
            entries.add(new ForecastEntry(e.hour(), temp, pressure, humidity, cloud, pt, pChance, storm, wind));
        }
        return new Forecast(entries, (float) conf, issuedAt);
    }

    /** Describes a rolled-out cell as a clean (noiseless) forecast entry. */
    private static ForecastEntry describe(int hour, AtmosCell c, List<StormRecord> storms, SimParams p) {
        // Precip likelihood: logistic margin above the shared precipitation thresholds.
        double wetness = Math.min(Math.min((c.humidity - p.precipHumidityThreshold()) / 10.0,
            (c.cloudCover - p.precipCloudThreshold()) / 15.0), (p.precipPressureThreshold() - c.pressure) / 5.0);
        // Falling cells get at least 0.50 and dry cells at most 0.49, so before noise the chance
        // always agrees with the cell's precipitation state.
        float precipChance = c.precip.isFalling()
            ? (float) Math.max(0.50, logistic(wetness * 2.0))
            : (float) Math.min(0.49, logistic(wetness * 2.0));

        // Storm risk: highest of the thunderstorm-threshold margin and any nearby storm's proximity/intensity.
        double threat = Math.min(Math.min((c.cloudCover - p.thunderstormCloud()) / 10.0,
            (c.humidity - p.thunderstormHumidity()) / 10.0), (p.thunderstormPressure() - c.pressure) / 5.0);
        double storm = logistic(threat * 2.0);
        // Cell centre in block coordinates: cx 3 with cellSize 64 gives 224.
        double cx = (c.cx + 0.5) * p.cellSize();
        double cz = (c.cz + 0.5) * p.cellSize();
        for (StormRecord s : storms) {
            double d = Math.sqrt((s.x - cx) * (s.x - cx) + (s.z - cz) * (s.z - cz));
            // Influence falls linearly to zero at twice the storm radius; at one radius it is half
            // the intensity.
            if (d < s.radius * 2.0) storm = Math.max(storm, s.intensity * (1.0 - d / (s.radius * 2.0)));
        }
        return new ForecastEntry(hour, c.temperature, c.pressure, c.humidity, c.cloudCover,
            c.precip, precipChance, (float) storm, c.windSpeed());
    }

    private static double logistic(double x) {
        return 1.0 / (1.0 + Math.exp(-x));
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
