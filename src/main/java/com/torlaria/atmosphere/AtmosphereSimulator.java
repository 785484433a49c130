/*
 * Advances a grid of atmosphere cells by one step, building a new result from an immutable
 * snapshot. step runs five phases in a fixed order. First, fronts and storms stamp transient
 * Forcing records onto active cells. Then each active cell is recomputed from the old grid plus
 * its forcing. Next, copies of fronts and storms are moved and aged against a merged grid of old
 * and updated cells, and finally new storms and vortices may form. One SplittableRandom seeded
 * from the world seed and tick count supplies every random draw, and rate turns per-step
 * probabilities into values scaled by dt.
 */
package com.torlaria.atmosphere;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.SplittableRandom;

/**
 * Numerical core of the atmosphere model: field advection, local dynamics,
 * forcing accumulation, front motion and classification, and storm life cycles.
 * Pure functions of {@link SimSnapshot} → {@link SimResult}; no Minecraft types.
 */
public final class AtmosphereSimulator {

    /** Advection scale: cells moved per unit wind speed and step. */
    public static final double ADVECTION_CELLS_PER_MS = 0.0065;
    /** Background wind per unit of pressure gradient. */
    private static final double WIND_PER_GRADIENT = 3.0;
    /** Cyclonic deflection of the background wind, degrees. */
    private static final double DEFLECTION_DEG = 50.0;
    /** Large-scale synoptic pressure variation amplitude, hPa. */
    private static final double SYNOPTIC_AMPLITUDE = 20.0;
    /** Speed at which storms move toward their chase target, blocks per tick. */
    private static final double CHASE_BLOCKS_PER_TICK = 0.35;

    /**
     * Every member is static; the private constructor means no instance is ever created.
     */
    private AtmosphereSimulator() {
    }

    /**
     * Per-cell transient forcing accumulated from fronts and storms within a
     * single step. Never persisted; rebuilt every step.
     */
    private static final class Forcing {
        /**
         * Pressure tendency per unit dt, added after relaxation in stepCell. Fronts, most storm
         * types and vortices subtract from it; HABOOB adds to it.
         */
        float dPressure;
        /**
         * Added straight to the cloud target rather than scaled by dt, so it shifts where cloud
         * cover relaxes toward.
         */
        float dCloud;
        /**
         * Humidity tendency per unit dt; dust storms and haboobs make it negative.
         */
        float dHumidity;
        /**
         * Temperature tendency per unit dt, added after advection and relaxation.
         */
        float dTemperature;
        /**
         * Inversion strength. Front forcing combines it with max rather than summing, and stepCell
         * then takes the max of this and the decayed old inversion.
         */
        float inversion;
        /**
         * Wind nudges are added to the target wind before acceleration, so they pull the cell wind
         * toward them at the rate(0.35, dt) pace rather than jumping.
         */
        float windX;
        float windZ;
        /**
         * Each unit lowers the humidity and cloud thresholds by 15 and raises the pressure
         * threshold by 6 in resolvePrecipitation, and is also added to intensity.
         */
        float precipBoost;
        /**
         * Set only when a front boundary lies within half a cell of the cell centre; stepCell then
         * stamps the tick and type onto the cell.
         */
        boolean frontPass;
        /**
         * Only read when frontPass is true, so the COLD default is never copied onto a cell by
         * itself.
         */
        FrontType frontType = FrontType.COLD;
        /**
         * Strongest front strength seen so far this step; a weaker front passing the same cell
         * does not overwrite frontType.
         */
        float frontPassStrength;
    }

    /** Converts a per-model-step probability into the equivalent rate over {@code dt} steps. */
    public static double rate(double perStep, double dt) {
        // Also used as a relaxation fraction. Example: rate(0.1, 1) = 0.1 and rate(0.1, 2) = 1 -
        // 0.9^2 = 0.19. Capping perStep at 0.999 keeps the result below 1 for any positive dt. dt
        // = 0 gives 0.
        return 1.0 - Math.pow(1.0 - Math.min(0.999, perStep), dt);
    }

    /**
     * Runs one simulation step. Deterministic in the snapshot contents: the RNG
     * seed mixes the world seed with the step's tick count.
     *
     * @param snapshot immutable input
     * @param allowFormation whether new storms may spawn this step
     */
    public static SimResult step(SimSnapshot snapshot, boolean allowFormation) {
        // Wall-clock start, reported in the result as the elapsed nanoseconds of this step.
        long start = System.nanoTime();
        SimParams p = snapshot.params();
        // Example: dtFactor 1 and intervalTicks 100 give dt = 1; intervalTicks 200 gives dt = 2,
        // doubling every tendency.
        double dt = p.dtFactor() * p.intervalTicks() / 100.0;
        int cs = p.cellSize();
        // Multiplying simTicks into the seed gives each step its own stream, while rerunning the
        // same snapshot repeats the same draws.
        SplittableRandom rng = new SplittableRandom(p.worldSeed()
                ^ (p.simTicks() * 0x9e3779b97f4a7c15L) ^ 0x2545f4914f6cdd1dL);
        // Seeded only from the world seed, so the noise field is fixed and changes over time only
        // through the simTime and drift coordinates.
        ValueNoise noise = new ValueNoise(p.worldSeed() ^ 0x5deece66dL);

        // Read-only source grid; every neighbour lookup in phase 2 uses these pre-step values.
        Long2ObjectOpenHashMap<AtmosCell> old = snapshot.cells();

        // Phase 1: accumulate front/storm forcing onto the active cells.
        Long2ObjectOpenHashMap<Forcing> forcing = new Long2ObjectOpenHashMap<>();
        // The forcing map gets an entry only for active cells that some front or storm reaches. An
        // absent entry reaches stepCell as null and means no forcing.
        for (WeatherFront front : snapshot.fronts()) {
            applyFrontForcing(front, snapshot, forcing, cs);
        }
        // Storm forcing runs after front forcing and adds into the same records, so both
        // contributions sum per cell.
        for (StormRecord storm : snapshot.storms()) {
            applyStormForcing(storm, snapshot, forcing, cs);
        }

        // Phase 2: local dynamics (advection, synoptic pressure, relaxation).
        Long2ObjectOpenHashMap<AtmosCell> updated = new Long2ObjectOpenHashMap<>(snapshot.active().size());
        // Example: at simTicks 30000 the noise time coordinate is 1.0; drift moves the synoptic
        // pattern 4 cells every 10000 ticks.
        double simTime = p.simTicks() / 30000.0;
        double drift = p.simTicks() * 0.0004;    // synoptic pattern translation, cells
        for (LongIterator it = snapshot.active().iterator(); it.hasNext(); ) {
            long key = it.nextLong();
            // An active key without a cell in old is skipped, so it gets no entry in updated.
            AtmosCell c = old.get(key);
            if (c == null) {
                continue;
            }
            Forcing f = forcing.get(key);
            // Results are written to a copy while neighbours are read from old, so the order cells
            // are visited does not change the outcome.
            AtmosCell n = c.copy();
            stepCell(c, n, old, f, p, dt, noise, simTime, drift);
            updated.put(key, n);
        }

        // Overlays the updated cells on a copy of old. Inactive cells keep their previous values,
        // and every later phase reads this merged view.
        Long2ObjectOpenHashMap<AtmosCell> current = new Long2ObjectOpenHashMap<>(old);
        current.putAll(updated);

        // Phase 3: fronts — motion, decay, occlusion, detection.
        int nextId = snapshot.nextId();
        List<WeatherFront> fronts = new ArrayList<>(snapshot.fronts().size() + 4);
        for (WeatherFront original : snapshot.fronts()) {
            // Fronts are copied so the snapshot is never mutated. advanceFront returns false once
            // intensity drops to 0.08 or below, and that front is then dropped.
            WeatherFront front = original.copy();
            if (advanceFront(front, current, p, dt, cs)) {
                fronts.add(front);
            }
        }
        // Occlusion runs before detection, so nearFront in detectFronts measures distances against
        // the merged set.
        occlude(fronts, cs);
        // Candidate cells come only from updated, but their neighbours come from current, which
        // may include inactive cells.
        nextId = detectFronts(fronts, updated, current, p, rng, cs, nextId, dt);

        // Phase 4: storms — advection, attachment, aging.
        List<StormRecord> storms = new ArrayList<>(snapshot.storms().size() + 2);
        // Newly spawned storms and vortices are collected here as well as in storms, so the caller
        // can tell which records are new.
        List<StormRecord> formed = new ArrayList<>();
        for (StormRecord original : snapshot.storms()) {
            // Storms are copied for the same reason as fronts; advanceStorm returns false once the
            // storm has expired.
            StormRecord storm = original.copy();
            if (advanceStorm(storm, current, p, dt, cs)) {
                storms.add(storm);
            }
        }
        // Keep vortices near their parent storm (simple attachment).
        for (StormRecord storm : storms) {
            if (storm.type.isVortex() && storm.parentId >= 0) {
                for (StormRecord parent : storms) {
                    if (parent.id == storm.parentId) {
                        double dx = parent.x - storm.x;
                        double dz = parent.z - storm.z;
                        double dist = Math.sqrt(dx * dx + dz * dz);
                        double limit = parent.radius * 0.6;
                        if (dist > limit) {
                            storm.x += dx * (1 - limit / dist);
                            storm.z += dz * (1 - limit / dist);
                        }
                    }
                }
            }
        }

        // Phase 5: formation (gated by the caller through allowFormation).
        if (allowFormation && p.stormsEnabled()) {
            // Tornadoes are spawned first, so their records count toward the maxStorms cap and the
            // insideStorm test that formStorms applies.
            nextId = spawnTornadoes(storms, formed, current, p, rng, dt, nextId, cs);
            nextId = formStorms(storms, formed, updated, current, p, rng, dt, nextId, cs);
        }

        // Only updated cells are returned, and their count is reported alongside the new front,
        // storm and formed lists.
        return new SimResult(updated, fronts, storms, formed, nextId,
                System.nanoTime() - start, updated.size());
    }

    // Phase 2 — single cell dynamics.

    private static void stepCell(AtmosCell c, AtmosCell n, Long2ObjectOpenHashMap<AtmosCell> old,
                                 Forcing f, SimParams p, double dt, ValueNoise noise,
                                 double simTime, double drift) {
        // n starts as a copy of c; the prev fields record the pre-step values so later code, such
        // as the haboob test in formStorms, can read one-step changes.
        SeasonState season = p.season();
        n.prevPressure = c.pressure;
        n.prevTemperature = c.temperature;
        n.prevHumidity = c.humidity;
        n.prevWindSpeed = c.windSpeed();
        n.prevCloudCover = c.cloudCover;

        // neighbour falls back to c itself. At a grid edge the missing side therefore gives zero
        // gradient, and the diffusion mean pulls toward the cell's own value.
        AtmosCell e = neighbour(old, c, 1, 0);
        AtmosCell w = neighbour(old, c, -1, 0);
        AtmosCell s = neighbour(old, c, 0, 1);
        AtmosCell no = neighbour(old, c, 0, -1);

        // Pressure: synoptic regional pattern + thermal tendency + diffusion + forcing.
        float seasonTempBase = season.applyTemperature(c.baseTemperature);
        // Centres the fractal noise on 0.5 and scales it by SYNOPTIC_AMPLITUDE, so a noise value
        // of 0.75 gives +10 hPa. Subtracting drift from cx moves the pattern toward +x over time.
        double synoptic = (noise.fractal((c.cx - drift) / 18.0, simTime, c.cz / 18.0) - 0.5) * 2.0
                * SYNOPTIC_AMPLITUDE;
        // A cell warmer than its seasonal base gets a lower target pressure; 4 degrees above base
        // lowers it by 1.4 hPa.
        double thermal = -0.35 * (c.temperature - seasonTempBase);
        double targetP = c.basePressure + synoptic + thermal;
        double neighbourMean = (e.pressure + w.pressure + s.pressure + no.pressure) * 0.25;
        // Two relaxations are added together: toward the regional target at 6% per step and toward
        // the four-neighbour mean at 15% per step, which acts as diffusion.
        double nextPressure = c.pressure
                + (targetP - c.pressure) * rate(0.06, dt)
                + (neighbourMean - c.pressure) * rate(0.15, dt);
        if (f != null) {
            nextPressure += f.dPressure * dt;
        }
        // Forcing is added after relaxation, and the clamp keeps pressure within 940–1060 hPa.
        n.pressure = (float) clamp(nextPressure, 940.0, 1060.0);

        // Wind: cyclonic deflection of the down-gradient flow + noise perturbation.
        double gx = (e.pressure - w.pressure) * 0.5;
        // Central differences over old neighbours: half the pressure difference across two cells,
        // per axis.
        double gz = (s.pressure - no.pressure) * 0.5;
        double downX = -gx * WIND_PER_GRADIENT;
        double downZ = -gz * WIND_PER_GRADIENT;
        // Rotates the down-gradient vector 50 degrees with a standard 2D rotation matrix to give
        // the cyclonic deflection.
        double theta = Math.toRadians(DEFLECTION_DEG);
        double defX = downX * Math.cos(theta) - downZ * Math.sin(theta);
        double defZ = downX * Math.sin(theta) + downZ * Math.cos(theta);
        // For a noise value of 0.5, the x perturbation is 2.2 and the z perturbation is 0. This
        // adds a steady positive-x drift to every cell.
        double perturbX = 2.2 + 1.6 * (noise.sample(c.cx / 30.0, simTime * 2.0, c.cz / 30.0) - 0.5);
        double perturbZ = 1.2 * (noise.sample(c.cx / 30.0 + 91.0, simTime * 2.0, c.cz / 30.0 - 47.0) - 0.5);
        defX += perturbX;
        defZ += perturbZ;
        // Ocean cells get 25% more wind. This is applied before front and storm nudges, which are
        // not scaled.
        if (c.ocean) {
            defX *= 1.25;
            defZ *= 1.25;
        }
        // Fronts/storms drag the local wind toward their characteristic flow.
        if (f != null) {
            defX += f.windX;
            defZ += f.windZ;
        }
        // With dt = 1, the wind closes 35% of the gap to its target each step.
        double accel = rate(0.35, dt);
        double windX = c.windX + (defX - c.windX) * accel;
        double windZ = c.windZ + (defZ - c.windZ) * accel;
        double windSpeed = Math.sqrt(windX * windX + windZ * windZ);
        // The cap keeps the direction and scales the magnitude to 45; for example, a speed of 60
        // is multiplied by 0.75.
        if (windSpeed > 45.0) {
            double cap = 45.0 / windSpeed;
            windX *= cap;
            windZ *= cap;
        }
        n.windX = (float) windX;
        n.windZ = (float) windZ;

        // Temperature & humidity: bilinear advection, relaxation, diurnal cycle.
        double shift = ADVECTION_CELLS_PER_MS * dt;
        // Samples upstream using the old wind: a wind of 20 with dt = 1 gives a displacement of
        // 0.13 cells. The ±0.9 clamp keeps the bilinear stencil within the immediate neighbours.
        double sampleDX = -clamp(c.windX * shift, -0.9, 0.9);
        double sampleDZ = -clamp(c.windZ * shift, -0.9, 0.9);
        double advectedT = sampleBilinear(old, c, sampleDX, sampleDZ, true);
        double advectedH = sampleBilinear(old, c, sampleDX, sampleDZ, false);

        // diurnalBefore is evaluated one step earlier as a fraction of a day. Adding the
        // difference applies only this step's change in the daily cycle, while the relaxation
        // target includes the full current offset.
        double diurnalNow = diurnal(p.timeOfDay(), c, season);
        double diurnalBefore = diurnal(p.timeOfDay() - p.stepTicks() / SimParams.TICKS_PER_DAY, c, season);
        double targetT = seasonTempBase + diurnalNow;
        double evaporativeCooling = 0.0;
        // Example: humidity 60, intensity 0.5 and dt 1 give (0.2 + 0.25 * 40 / 40) * 0.5 = 0.225
        // degrees of cooling. Drier air cools more.
        if (c.precip.isFalling()) {
            evaporativeCooling = (0.2 + 0.25 * (100.0 - c.humidity) / 40.0) * c.precipIntensity * dt;
        }
        double nextT = advectedT
                + (targetT - advectedT) * rate(0.05, dt)
                + (diurnalNow - diurnalBefore)
                - evaporativeCooling;
        if (f != null) {
            nextT += f.dTemperature * dt;
        }
        n.temperature = (float) clamp(nextT, -60.0, 60.0);

        // Example for the evaporation term below: a fully water-covered cell at 30 degrees or
        // warmer adds 20 to the humidity target, and cells at or below zero add nothing.
        double humiditySource = clamp(c.baseHumidity * season.humidityMultiplier(), 0.0, 100.0);
        double evaporation = c.waterFraction * clamp(c.temperature / 30.0, 0.0, 1.0) * 20.0;
        double targetH = clamp(humiditySource + evaporation, 0.0, 100.0);
        // Precipitation removes humidity: intensity 1 with dt 1 removes 5 * 0.3 = 1.5 points on
        // top of relaxation.
        double nextH = advectedH + (targetH - advectedH) * rate(0.04, dt)
                - c.precipIntensity * 5.0 * rate(0.3, dt);
        if (f != null) {
            nextH += f.dHumidity * dt;
        }
        n.humidity = (float) clamp(nextH, 0.0, 100.0);

        // Cloud cover follows humidity and pressure, front/storm forcing decorates it.
        double cloudTarget = (n.humidity - 40.0) * 1.5 + (1012.0 - n.pressure) * 2.2
                + (f != null ? f.dCloud : 0.0);
        // The target uses the new humidity and pressure. Example: humidity 70 and pressure 1002
        // give 45 + 22 = 67 before forcing, and the result is clamped to 0–100.
        cloudTarget = clamp(cloudTarget, 0.0, 100.0);
        n.cloudCover = (float) clamp(c.cloudCover + (cloudTarget - c.cloudCover) * rate(0.2, dt), 0.0, 100.0);

        // Vertical structure: inversions decay toward zero, warm fronts add them.
        float inversion = (float) (c.inversion * Math.pow(0.8, dt));
        // The old inversion loses 20% per unit dt, and forcing sets a floor through max instead of
        // adding.
        if (f != null) {
            inversion = Math.max(inversion, f.inversion);
        }
        n.inversion = inversion;
        // tempAloft sits 9 degrees below the surface plus the inversion. resolvePrecipitation uses
        // it to choose between freezing rain, rain and snow.
        n.tempAloft = n.temperature - 9.0F + inversion;

        // Strong pressure gradients favour hail.
        double gradientMag = Math.sqrt(gx * gx + gz * gz);
        // The gradient comes from the old neighbours; resolvePrecipitation uses it as the hail
        // trigger.
        resolvePrecipitation(n, f, p, gradientMag);

        // Water bookkeeping.
        double inflow = n.precip.isLiquid() || n.precip == PrecipType.HAIL
                ? n.precipIntensity * 4.0 : n.precipIntensity * 0.5;
        // Liquid precipitation and hail add 4 × intensity per unit dt, while snow and other frozen
        // types add 0.5 ×. Infiltration drains from the old value. The stored amount is clamped to
        // 0–3 × floodThreshold.
        double nextRain = c.rainfall + inflow * dt - c.infiltration * 0.8 * dt;
        n.rainfall = (float) clamp(nextRain, 0.0, p.floodThreshold() * 3.0);
        if (p.floodingEnabled() && !c.ocean) {
            if (n.rainfall > p.floodThreshold()) {
                // Example: threshold 10 and rainfall 15 give min(0.25, 5 / 10 * 0.2) = 0.1 per
                // unit dt. The flood level is capped at 4.
                double rise = Math.min(0.25, (n.rainfall - p.floodThreshold()) / p.floodThreshold() * 0.2) * dt;
                n.floodLevel = (float) Math.min(4.0, c.floodLevel + rise);
            } else if (!n.precip.isLiquid()) {
                double recede = p.floodRecedeRate() * dt;
                n.floodLevel = (float) Math.max(0.0, c.floodLevel - recede);
            } else {
                n.floodLevel = c.floodLevel;
            }
        } else {
            // Ocean cells, and all cells when flooding is disabled, always carry zero flood level.
            n.floodLevel = 0.0F;
        }

        // Records when and by which front type this cell was crossed.
        if (f != null && f.frontPass) {
            n.lastFrontPassStep = p.simTicks();
            n.lastFrontType = f.frontType;
        }
    }

    /**
     * Diurnal temperature offset in degrees: a sine day-night cycle shaped by
     * land aridity, humidity, and cloud cover.
     */
    public static double diurnal(double tod, AtmosCell c, SeasonState season) {
        // tod is a day fraction. The sine peaks when tod - 0.04 = 0.25, which is tod 0.29, and is
        // negative over the night half, where cooling applies.
        double phase = 2.0 * Math.PI * (tod - 0.04);
        double s = Math.sin(phase);
        // Arid land amplifies the swing and water damps it. Example: an arid cell with
        // waterFraction 0 gets 1.8, while a non-arid all-water cell gets 0.4.
        double continental = 1.0 + (c.arid ? 0.8 : 0.0) - 0.6 * c.waterFraction;
        // Full humidity reduces the swing to 65%; full cloud cuts daytime heating by 70% and
        // nighttime cooling by 75%.
        double humid = 1.0 - 0.35 * clamp(c.humidity / 100.0, 0.0, 1.0);
        double cloud = clamp(c.cloudCover / 100.0, 0.0, 1.0);
        if (s > 0) {
            return s * 7.0 * season.heatingMultiplier() * continental * humid * (1.0 - 0.7 * cloud);
        }
        // Nights cool less when it is windy.
        double nightDamp = 0.4 + 0.6 / (1.0 + c.windSpeed() / 10.0);
        // nightDamp is 1.0 in calm air, 0.7 at wind 10, and approaches 0.4 as wind grows.
        return s * 6.0 * continental * humid * (1.0 - 0.75 * cloud) * nightDamp;
    }

    /**
     * Reads only the already-updated fields of n. Precipitation needs humidity and cloud above
     * their thresholds and pressure below its threshold, all at once.
     */
    private static void resolvePrecipitation(AtmosCell n, Forcing f, SimParams p, double gradientMag) {
        if (!p.precipitationEnabled()) {
            n.precip = PrecipType.NONE;
            n.precipIntensity = 0.0F;
            return;
        }
        double boost = f != null ? f.precipBoost : 0.0; // fronts/storms lower thresholds
        // Example: a boost of 0.5 lowers the humidity and cloud thresholds by 7.5 and raises the
        // pressure threshold by 3.
        double humidityThreshold = p.precipHumidityThreshold() - boost * 15.0;
        double cloudThreshold = p.precipCloudThreshold() - boost * 15.0;
        double pressureThreshold = p.precipPressureThreshold() + boost * 6.0;
        boolean conditions = n.humidity > humidityThreshold && n.cloudCover > cloudThreshold
                && n.pressure < pressureThreshold;
        if (!conditions) {
            n.precip = PrecipType.NONE;
            n.precipIntensity = 0.0F;
            return;
        }
        // Example with no boost: 10 above the humidity threshold gives 0.2, 20 above the cloud
        // threshold gives 0.15, and 5 below the pressure threshold gives about 0.133, totalling
        // about 0.48. The result is then clamped to 0.05–1.
        double intensity = (n.humidity - humidityThreshold) / 25.0 * 0.5
                + (n.cloudCover - cloudThreshold) / 40.0 * 0.3
                + (pressureThreshold - n.pressure) / 15.0 * 0.4
                + boost;
        intensity = clamp(intensity, 0.05, 1.0);
        PrecipType type;
        // Hail is tested first. It needs a steep gradient, humidity above 75, a surface
        // temperature above 8 and intensity above 0.5.
        if (gradientMag > 4.5 && n.humidity > 75.0 && n.temperature > 8.0F && intensity > 0.5) {
            type = PrecipType.HAIL;
        } else if (n.temperature < 0.0F) {
            // Below freezing, a warm layer aloft above 0.5 gives freezing rain when enabled;
            // otherwise the result is snow.
            type = n.tempAloft > 0.5F && p.freezingRainEnabled() ? PrecipType.FREEZING_RAIN : PrecipType.SNOW;
        } else if (n.temperature <= 2.0F) {
            type = n.tempAloft > 0.0F ? PrecipType.RAIN : PrecipType.SNOW;
        } else {
            type = PrecipType.RAIN;
        }
        // Only rain near the humidity threshold becomes drizzle. The 0.3 factor can take intensity
        // below the 0.05 floor, for example 0.05 becomes 0.015.
        if (type == PrecipType.RAIN && n.humidity < humidityThreshold + 8.0) {
            type = PrecipType.DRIZZLE;
            intensity *= 0.3;
        }
        n.precip = type;
        n.precipIntensity = (float) intensity;
    }

    // Phase 1 — forcing application.

    private static Forcing forcing(Long2ObjectOpenHashMap<Forcing> map, long key) {
        // Get-or-create lookup. Every front and storm in a step shares the same record per cell,
        // so their contributions accumulate.
        Forcing f = map.get(key);
        if (f == null) {
            f = new Forcing();
            map.put(key, f);
        }
        return f;
    }

    /**
     * Covers a square of cells around the front centre and applies a near-boundary baroclinic
     * zone, type-specific bands on each side, and a passage flag.
     */
    private static void applyFrontForcing(WeatherFront front, SimSnapshot snapshot,
                                          Long2ObjectOpenHashMap<Forcing> map, int cs) {
        // Width is converted from cells to blocks. The reach of half the length plus three widths
        // covers the widest band tested below, which is three widths.
        float width = front.type.widthCells() * cs;
        double reach = front.length * 0.5 + width * 3.0;
        int minCX = floorDiv(front.x - reach, cs);
        int maxCX = floorDiv(front.x + reach, cs);
        int minCZ = floorDiv(front.z - reach, cs);
        int maxCZ = floorDiv(front.z + reach, cs);
        // One strength scales every effect of this front: intensity times the type's sharpness.
        float strength = front.intensity * front.type.sharpness();
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                long key = AtmosCell.key(cx, cz);
                // Inactive cells never get forcing even if the front overlaps them.
                if (!snapshot.active().contains(key)) {
                    continue;
                }
                double px = (cx + 0.5) * cs;
                double pz = (cz + 0.5) * cs;
                // Cells where signedDistance returns NaN get no forcing at all. The sign of d
                // selects which side-band applies.
                double d = front.signedDistance(px, pz);
                if (Double.isNaN(d)) {
                    continue;
                }
                double ad = Math.abs(d);
                Forcing f = null;
                // Baroclinic zone: everything near the boundary.
                if (ad < width) {
                    // Linear falloff: k is 1 on the boundary and 0 at one width. Example: a width
                    // of 48 and ad of 12 give k = 0.75.
                    double k = 1.0 - ad / width;
                    f = forcing(map, key);
                    f.dPressure -= (float) (0.9 * strength * k);
                    f.dCloud += (float) (35.0 * strength * k);
                    f.dHumidity += (float) (2.5 * strength * k);
                    f.precipBoost += (float) (0.15 * strength * k);
                }
                // Type-specific side effects on either side of the boundary.
                switch (front.type) {
                    case COLD -> {
                        // Cooling is full at the boundary and fades to zero at -3 widths, but the
                        // wind push along the heading has no falloff.
                        if (d < 0 && d > -3.0 * width) { // cold sector pushes in
                            f = f != null ? f : forcing(map, key);
                            f.dTemperature -= (float) (0.9 * strength * (1.0 + d / (3.0 * width)));
                            f.windX += (float) (front.headingX() * 4.0 * strength);
                            f.windZ += (float) (front.headingZ() * 4.0 * strength);
                        }
                    }
                    case WARM -> {
                        // The d > 0 side within three widths gets an inversion that fades with
                        // distance, plus extra cloud and humidity. The d < 0 side within two
                        // widths warms uniformly.
                        if (d > 0 && d < 3.0 * width) {
                            f = f != null ? f : forcing(map, key);
                            f.inversion = Math.max(f.inversion,
                                    (float) (7.0 * strength * (1.0 - d / (3.0 * width))));
                            f.dCloud += 15.0F * strength;
                            f.dHumidity += 1.0F * strength;
                        } else if (d < 0 && d > -2.0 * width) { // warm advection
                            f = f != null ? f : forcing(map, key);
                            f.dTemperature += (float) (0.7 * strength);
                        }
                    }
                    case OCCLUDED -> {
                        // Same pattern as WARM with narrower two-width bands and a fixed inversion
                        // of 4 × strength; the d < 0 side cools instead of warming.
                        if (d > 0 && d < 2.0 * width) {
                            f = f != null ? f : forcing(map, key);
                            f.inversion = Math.max(f.inversion, 4.0F * strength);
                            f.dCloud += 10.0F * strength;
                        } else if (d < 0 && d > -2.0 * width) {
                            f = f != null ? f : forcing(map, key);
                            f.dTemperature -= (float) (0.4 * strength);
                        }
                    }
                    case STATIONARY -> {
                        // Stationary fronts affect both sides equally within 1.5 widths.
                        if (ad < width * 1.5) {
                            f = f != null ? f : forcing(map, key);
                            f.dCloud += 12.0F * strength;
                            f.dHumidity += (float) (0.8 * strength);
                        }
                    }
                }
                // Passage: the front crosses cells as it sweeps.
                if (ad < cs * 0.5) {
                    // Reuses f when one of the branches above already fetched it, avoiding a
                    // second map lookup.
                    f = f != null ? f : forcing(map, key);
                    if (strength > f.frontPassStrength) {
                        f.frontPass = true;
                        f.frontType = front.type;
                        f.frontPassStrength = strength;
                    }
                }
            }
        }
    }

    private static void applyStormForcing(StormRecord storm, SimSnapshot snapshot,
                                          Long2ObjectOpenHashMap<Forcing> map, int cs) {
        // The loop covers a square bounding box; the distance test below trims it to the storm's
        // circle.
        double r = storm.radius;
        int minCX = floorDiv(storm.x - r, cs);
        int maxCX = floorDiv(storm.x + r, cs);
        int minCZ = floorDiv(storm.z - r, cs);
        int maxCZ = floorDiv(storm.z + r, cs);
        float intensity = storm.intensity;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                long key = AtmosCell.key(cx, cz);
                if (!snapshot.active().contains(key)) {
                    continue;
                }
                double dx = (cx + 0.5) * cs - storm.x;
                double dz = (cz + 0.5) * cs - storm.z;
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > r) {
                    continue;
                }
                // k falls linearly from 1 at the centre to 0 at the radius.
                float k = (float) (1.0 - dist / r);
                Forcing f = forcing(map, key);
                switch (storm.type) {
                    case THUNDERSTORM, SUPERCELL -> {
                        f.dPressure -= 0.8F * intensity * k;
                        f.dCloud += 30.0F * intensity * k;
                        f.dHumidity += 1.5F * intensity * k;
                        f.precipBoost += 0.5F * intensity * k;
                        if (storm.type == StormType.SUPERCELL) {
                            // Supercell rotation nudges the wind cyclonically.
                            f.windX += (float) (dz / Math.max(1.0, dist)) * 8.0F * intensity * k;
                            // (dz, -dx) / dist is perpendicular to the radial direction, giving a
                            // rotating wind. max(1, dist) avoids division by zero at the centre
                            // cell.
                            f.windZ += (float) (-dx / Math.max(1.0, dist)) * 8.0F * intensity * k;
                        }
                    }
                    case CYCLONE -> {
                        f.dPressure -= 2.0F * intensity * k;
                        f.dCloud += 40.0F * intensity * k;
                        f.dHumidity += 2.0F * intensity * k;
                        f.precipBoost += 0.6F * intensity * k;
                        // The 18-unit tangential term circulates and the -4 radial term points
                        // toward the centre as inflow.
                        double inv = 1.0 / Math.max(1.0, dist);
                        // Strong tangential circulation plus mild inflow.
                        f.windX += (float) ((dz * inv) * 18.0 * intensity * k
                                - (dx * inv) * 4.0 * intensity * k);
                        f.windZ += (float) (-(dx * inv) * 18.0 * intensity * k
                                - (dz * inv) * 4.0 * intensity * k);
                    }
                    case DUST_STORM -> {
                        f.dHumidity -= 1.5F * intensity * k;
                        // Strengthens the existing wind along its own direction using the pre-step
                        // cell. The 0.1 floor keeps a calm cell from dividing by zero.
                        AtmosCell cell = snapshot.cells().get(key);
                        if (cell != null) {
                            float spd = Math.max(0.1F, cell.windSpeed());
                            f.windX += cell.windX / spd * 10.0F * intensity * k;
                            f.windZ += cell.windZ / spd * 10.0F * intensity * k;
                        }
                    }
                    case BLIZZARD -> {
                        f.dTemperature -= 0.4F * intensity * k;
                        f.precipBoost += 0.4F * intensity * k;
                        f.dCloud += 20.0F * intensity * k;
                        AtmosCell cell = snapshot.cells().get(key);
                        if (cell != null) {
                            float spd = Math.max(0.1F, cell.windSpeed());
                            f.windX += cell.windX / spd * 10.0F * intensity * k;
                            f.windZ += cell.windZ / spd * 10.0F * intensity * k;
                        }
                    }
                    // Vortices only deepen the pressure; their other effects come from their
                    // parent storm.
                    case TORNADO, WATERSPOUT -> {
                        f.dPressure -= 2.5F * intensity * k;
                    }
                    case HABOOB -> {
                        f.dHumidity -= 1.0F * intensity * k;
                        f.dTemperature -= 0.3F * intensity * k;
                        f.dPressure += 0.6F * intensity * k;
                        // Radial outflow of 16 units points away from the centre, matching the
                        // pressure rise.
                        f.windX += (float) (dx / Math.max(1.0, dist)) * 16.0F * intensity * k;
                        f.windZ += (float) (dz / Math.max(1.0, dist)) * 16.0F * intensity * k;
                    }
                }
            }
        }
    }

    // Phase 3 — fronts.

    private static boolean advanceFront(WeatherFront front, Long2ObjectOpenHashMap<AtmosCell> cells,
                                        SimParams p, double dt, int cs) {
        // Takes the cell under the front's centre from the merged grid.
        int cx = floorDiv(front.x, cs);
        int cz = floorDiv(front.z, cs);
        AtmosCell here = cells.get(AtmosCell.key(cx, cz));
        // Off-grid fronts do not move; they age and lose 0.004 intensity per unit dt until they
        // fall to the 0.08 cut-off.
        if (here == null) {
            front.age += (int) Math.round(p.stepTicks());
            front.intensity -= (float) (0.004 * dt);
            return front.intensity > 0.08F;
        }
        // Steer toward the local wind direction (blended slowly).
        double windHeading = Math.toDegrees(Math.atan2(here.windX, -here.windZ));
        // Heading uses atan2(windX, -windZ), so 0° points toward -z and 90° toward +x.
        // Non-stationary fronts turn 10% of the shortest signed angle per step.
        if (front.type != FrontType.STATIONARY) {
            double diff = wrapDegrees(windHeading - front.heading);
            front.heading = (float) wrapPositive(front.heading + diff * rate(0.1, dt));
        }
        // Distance in blocks: wind 20, cs 16 and dt 1 give 20 * 0.0065 * 16 = 2.08 blocks.
        double along = here.windSpeed() * ADVECTION_CELLS_PER_MS * cs * dt;
        // Fronts slow down when the wind opposes their heading.
        double crossFront = here.windX * front.headingX() + here.windZ * front.headingZ();
        // The cross-front term is the wind projected on the heading. Stationary fronts keep 15% of
        // the motion and fronts facing an opposing wind keep 30%.
        if (front.type == FrontType.STATIONARY) {
            along *= 0.15;
        } else if (crossFront < 0) {
            along *= 0.3;
        }
        // Speed is stored per unit dt, so it does not depend on the step length.
        front.speed = (float) (along / dt);
        front.x += front.headingX() * along;
        front.z += front.headingZ() * along;
        front.distanceTravelled += (float) along;
        front.age += (int) Math.round(p.stepTicks());
        // Decay has a distance term of 0.00045 per block travelled plus a time term.
        front.intensity -= (float) (0.00045 * along + 0.004 * dt);

        // Gentle intensification inside strong temperature gradients.
        double probe = cs * 1.5;
        // Probes 1.5 cells ahead of and behind the moved position. Strengthening needs both cells,
        // a contrast above the threshold and mean humidity above 55.
        AtmosCell ahead = cells.get(AtmosCell.key(
                floorDiv(front.x + front.headingX() * probe, cs),
                floorDiv(front.z + front.headingZ() * probe, cs)));
        AtmosCell behind = cells.get(AtmosCell.key(
                floorDiv(front.x - front.headingX() * probe, cs),
                floorDiv(front.z - front.headingZ() * probe, cs)));
        if (ahead != null && behind != null) {
            double contrast = Math.abs(ahead.temperature - behind.temperature);
            double moisture = 0.5 * (ahead.humidity + behind.humidity);
            if (contrast > p.frontTemperatureThreshold() && moisture > 55.0) {
                // The gain ratio is capped at 2. Example: a contrast of twice the threshold adds
                // 0.06 × dt.
                front.intensity += (float) (0.03 * dt * Math.min(2.0, contrast / p.frontTemperatureThreshold()));
            }
        }
        // Intensity is capped at 1.5 after all gains. The length then relaxes toward cs × (4 + 4 ×
        // intensity), for example 128 blocks at intensity 1 with cs 16, and is kept within 2–12
        // cells.
        front.intensity = Math.min(1.5F, front.intensity);
        front.length = (float) clamp(front.length + (cs * (4.0 + 4.0 * front.intensity) - front.length) * rate(0.05, dt),
                cs * 2.0, cs * 12.0);
        return front.intensity > 0.08F;
    }

    /** Merges cold fronts with nearby warm fronts into occlusions. */
    private static void occlude(List<WeatherFront> fronts, int cs) {
        // A cold and a warm front merge when their centres are within 1.5 cells. The cold front
        // becomes OCCLUDED and the warm front is removed.
        double limit = cs * 1.5;
        for (int i = 0; i < fronts.size(); i++) {
            WeatherFront a = fronts.get(i);
            if (a.type != FrontType.COLD) {
                continue;
            }
            for (int j = 0; j < fronts.size(); j++) {
                WeatherFront b = fronts.get(j);
                if (b.type != FrontType.WARM) {
                    continue;
                }
                double dx = a.x - b.x;
                double dz = a.z - b.z;
                if (dx * dx + dz * dz < limit * limit) {
                    a.type = FrontType.OCCLUDED;
                    // Example: intensities 0.8 and 0.7 give 0.9; the result is capped at 1.5.
                    a.intensity = Math.min(1.5F, (a.intensity + b.intensity) * 0.6F);
                    a.length = Math.max(a.length, b.length);
                    fronts.remove(j);
                    // Removing an index below i shifts the cold front down one slot. Decrementing
                    // i keeps the loop's next visit on the following element.
                    if (j < i) {
                        i--;
                    }
                    // Each cold front absorbs at most one warm front per call; once OCCLUDED it is
                    // skipped by the outer type test.
                    break;
                }
            }
        }
    }

    /** Creates new fronts where opposing air masses meet with decisive contrast. */
    private static int detectFronts(List<WeatherFront> fronts, Long2ObjectOpenHashMap<AtmosCell> updated,
                                    Long2ObjectOpenHashMap<AtmosCell> current, SimParams p,
                                    SplittableRandom rng, int cs, int nextId, double dt) {
        // At most two fronts are created per step, and none once maxFronts is reached. New fronts
        // need a spacing of three cells from existing ones.
        int created = 0;
        double exclusion = cs * 3.0;
        double chance = rate(0.35, dt);
        for (Long2ObjectMap.Entry<AtmosCell> entry : updated.long2ObjectEntrySet()) {
            if (fronts.size() >= p.maxFronts() || created >= 2) {
                break;
            }
            AtmosCell a = entry.getValue();
            AirMass massA = a.airMass(p.airMassTemperatureThreshold(), p.airMassHumidityThreshold());
            for (int dir = 0; dir < 2; dir++) {
                // Only the +x and +z neighbours are checked, so each adjacent pair is tested once
                // from the lower-coordinate side.
                AtmosCell b = current.get(AtmosCell.key(a.cx + (dir == 0 ? 1 : 0), a.cz + (dir == 1 ? 1 : 0)));
                if (b == null) {
                    continue;
                }
                AirMass massB = b.airMass(p.airMassTemperatureThreshold(), p.airMassHumidityThreshold());
                float contrast = Math.abs(a.temperature - b.temperature);
                // Needs opposing air masses and a temperature contrast strictly above the
                // threshold.
                if (!massA.opposes(massB) || contrast <= p.frontTemperatureThreshold()) {
                    continue;
                }
                // The midpoint of the two cell centres, which is their shared edge. Example: cx 2
                // and 3 with cs 16 give 48.
                double bx = 0.5 * (a.cx + b.cx + 1) * cs;
                double bz = 0.5 * (a.cz + b.cz + 1) * cs;
                // nearFront also sees fronts created earlier in this loop. Because of
                // short-circuiting, rng is drawn only for candidates that are not already near a
                // front.
                if (nearFront(fronts, bx, bz, exclusion) || rng.nextDouble() > chance) {
                    continue;
                }
                AtmosCell warm = a.temperature > b.temperature ? a : b;
                AtmosCell cold = warm == a ? b : a;
                // (gx, gz) points from the cold cell to the warm cell. A projected mean wind above
                // 1 pushes cold air toward the warm side, giving a cold front headed that way.
                // Below -1 the result is a warm front headed toward the cold side. Otherwise the
                // front is stationary and follows the wind.
                double gx = warm.cx - cold.cx;
                double gz = warm.cz - cold.cz;
                double windX = 0.5 * (a.windX + b.windX);
                double windZ = 0.5 * (a.windZ + b.windZ);
                double along = windX * gx + windZ * gz;
                FrontType type;
                double heading;
                if (along > 1.0) {
                    type = FrontType.COLD;
                    heading = Math.toDegrees(Math.atan2(gx, -gz));
                } else if (along < -1.0) {
                    type = FrontType.WARM;
                    heading = Math.toDegrees(Math.atan2(-gx, gz));
                } else {
                    type = FrontType.STATIONARY;
                    heading = Math.toDegrees(Math.atan2(windX, -windZ));
                }
                // Example: a contrast of 1.5 × threshold gives intensity 0.75 (clamped to 0.3–1).
                // The initial length uses the same formula as the relaxation target in
                // advanceFront.
                float intensity = (float) clamp(contrast / (2.0 * p.frontTemperatureThreshold()), 0.3, 1.0);
                WeatherFront front = new WeatherFront(nextId++, type, bx, bz, (float) wrapPositive(heading),
                        0.0F, intensity, (float) (cs * (4.0 + 4.0 * intensity)));
                fronts.add(front);
                created++;
                // Each candidate cell creates at most one front.
                break;
            }
        }
        return nextId;
    }

    private static boolean nearFront(List<WeatherFront> fronts, double x, double z, double distance) {
        for (WeatherFront f : fronts) {
            double dx = f.x - x;
            double dz = f.z - z;
            // Strict comparison on squared distances, so a front exactly at the distance does not
            // count as near.
            if (dx * dx + dz * dz < distance * distance) {
                return true;
            }
        }
        return false;
    }

    // Phase 4 — storms.

    private static boolean advanceStorm(StormRecord storm, Long2ObjectOpenHashMap<AtmosCell> cells,
                                        SimParams p, double dt, int cs) {
        // Takes the cell under the storm's centre from the merged grid.
        AtmosCell here = cells.get(AtmosCell.key(floorDiv(storm.x, cs), floorDiv(storm.z, cs)));
        // Off-grid storms still follow a chase target and age at the normal rate, but wind
        // advection needs a cell.
        if (here == null) {
            if (storm.hasChaseTarget()) {
                chase(storm, p.stepTicks());
            }
            storm.ageTicks += (int) Math.round(p.stepTicks());
            storm.intensity = storm.curve();
            return !storm.expired();
        }
        // Vortices move 1.6× and haboobs 2.2× as fast as the local wind would carry other storms.
        double speedFactor = storm.type.isVortex() ? 1.6 : storm.type == StormType.HABOOB ? 2.2 : 1.0;
        double advection = ADVECTION_CELLS_PER_MS * cs * dt * speedFactor;
        // A chase target replaces wind advection entirely.
        if (storm.hasChaseTarget()) {
            chase(storm, p.stepTicks());
        } else {
            storm.x += here.windX * advection;
            storm.z += here.windZ * advection;
        }
        // When the storm is not chasing and its cell no longer supports its type, it ages 1.8× as
        // fast: 100 ticks count as 180.
        int deltaTicks = (int) Math.round(p.stepTicks());
        // Storms die faster when their development conditions are lost (unless chased).
        if (!storm.chasing && !supports(storm.type, here, p)) {
            deltaTicks = (int) Math.round(deltaTicks * 1.8);
        }
        storm.ageTicks += deltaTicks;
        // Intensity is recomputed from the storm's curve after aging, and expired storms are
        // dropped by the caller.
        storm.intensity = storm.curve();
        return !storm.expired();
    }

    /**
     * Moves in a straight line toward the chase point and stops closeEnough short, so it never
     * overshoots.
     */
    private static void chase(StormRecord storm, double ticks) {
        double dx = storm.chaseX - storm.x;
        double dz = storm.chaseZ - storm.z;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Vortices stop within 12 blocks; other storms stop within 15% of their radius.
        double closeEnough = storm.type.isVortex() ? 12.0 : storm.radius * 0.15;
        if (dist <= closeEnough) {
            return;
        }
        // Example: a thunderstorm over 100 ticks moves at most 35 blocks; a cyclone moves 28 and a
        // vortex 49.
        double speed = CHASE_BLOCKS_PER_TICK * (storm.type == StormType.CYCLONE ? 0.8
                : storm.type.isVortex() ? 1.4 : 1.0);
        double step = Math.min(dist - closeEnough, speed * ticks);
        storm.x += dx / dist * step;
        storm.z += dz / dist * step;
    }

    /**
     * Switch over every StormType case. This is the condition set whose loss speeds up aging in
     * advanceStorm.
     */
    private static boolean supports(StormType type, AtmosCell c, SimParams p) {
        return switch (type) {
            case THUNDERSTORM, SUPERCELL, TORNADO -> c.humidity > p.thunderstormHumidity() * 0.8
                    && c.temperature > 4.0F;
            case CYCLONE -> c.ocean || c.waterFraction > 0.5F;
            case DUST_STORM -> c.humidity < p.dustStormHumidity() * 2.0 && c.arid;
            case BLIZZARD -> c.temperature < p.blizzardTemperature() + 4.0;
            case WATERSPOUT -> c.ocean || c.waterFraction > 0.4F;
            case HABOOB -> c.arid && c.humidity < p.dustStormHumidity() * 2.5;
        };
    }

    private static int spawnTornadoes(List<StormRecord> storms, List<StormRecord> formed,
                                      Long2ObjectOpenHashMap<AtmosCell> cells, SimParams p,
                                      SplittableRandom rng, double dt, int nextId, int cs) {
        // New vortices are gathered separately and appended after the loop, so they are not
        // visited while the list is being iterated.
        List<StormRecord> added = new ArrayList<>();
        for (StormRecord storm : storms) {
            // Needs intensity of at least 0.5 and no existing child with this parent id, so each
            // storm has at most one live vortex.
            if (storm.intensity < 0.5F || hasChild(storms, storm.id)) {
                continue;
            }
            AtmosCell below = cells.get(AtmosCell.key(floorDiv(storm.x, cs), floorDiv(storm.z, cs)));
            // A storm over a missing cell counts as over land. overWater is true only when the
            // cell exists, so the later use of below is non-null.
            boolean overWater = below != null && (below.ocean || below.waterFraction > 0.6F);
            double chance;
            if (storm.type == StormType.SUPERCELL) {
                // Supercells over water use the larger of the two chances; ordinary thunderstorms
                // spawn only over water warmer than 15 degrees, at half the waterspout chance.
                chance = overWater ? Math.max(p.tornadoChance(), p.waterspoutChance()) : p.tornadoChance();
            } else if (storm.type == StormType.THUNDERSTORM && overWater && below.temperature > 15.0F) {
                chance = p.waterspoutChance() * 0.5;
            } else {
                continue;
            }
            // One rng draw per eligible storm. The season multiplier is applied before conversion
            // to a per-step rate.
            if (rng.nextDouble() >= rate(chance * p.season().stormMultiplier(), dt)) {
                continue;
            }
            StormType vortex = overWater ? StormType.WATERSPOUT : StormType.TORNADO;
            // The vortex starts 30% of the parent radius from its centre, at a random angle.
            double angle = rng.nextDouble() * Math.PI * 2;
            double offset = storm.radius * 0.3;
            // Peak intensity is 0.6–1.0 under supercells and 0.5–0.8 otherwise. Lifetime is
            // 70–130% of the type's base.
            float peak = storm.type == StormType.SUPERCELL ? (float) (0.6 + rng.nextDouble() * 0.4)
                    : (float) (0.5 + rng.nextDouble() * 0.3);
            StormRecord tornado = new StormRecord(nextId++, vortex,
                    storm.x + Math.cos(angle) * offset, storm.z + Math.sin(angle) * offset,
                    peak, (int) (vortex.baseLifetimeTicks() * (0.7 + rng.nextDouble() * 0.6)),
                    vortex.radiusCells() * cs);
            tornado.parentId = storm.id;
            // Marks the parent copy that a vortex was spawned this step.
            storm.tornadoRequested = true;
            added.add(tornado);
        }
        storms.addAll(added);
        formed.addAll(added);
        return nextId;
    }

    private static boolean hasChild(List<StormRecord> storms, int id) {
        for (StormRecord s : storms) {
            if (s.parentId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Visits only updated cells and stops once storms reaches maxStorms. Each cell can yield at
     * most one storm.
     */
    private static int formStorms(List<StormRecord> storms, List<StormRecord> formed,
                                  Long2ObjectOpenHashMap<AtmosCell> updated, Long2ObjectOpenHashMap<AtmosCell> current,
                                  SimParams p, SplittableRandom rng, double dt, int nextId, int cs) {
        double seasonBoost = p.season().stormMultiplier();
        for (Long2ObjectMap.Entry<AtmosCell> entry : updated.long2ObjectEntrySet()) {
            if (storms.size() >= p.maxStorms()) {
                break;
            }
            AtmosCell c = entry.getValue();
            double cx = (c.cx + 0.5) * cs;
            double cz = (c.cz + 0.5) * cs;
            // Cells already near any storm, including ones formed earlier in this loop, are
            // skipped.
            if (insideStorm(storms, cx, cz)) {
                continue;
            }
            StormType type = null;
            double chance = 0.0;
            // The type is picked by priority: convective, haboob, dust storm, blizzard, then
            // cyclone. The first type whose conditions hold wins.
            boolean convective = c.cloudCover > p.thunderstormCloud()
                    && c.humidity > p.thunderstormHumidity()
                    && c.pressure < p.thunderstormPressure();
            if (convective) {
                // High wind shear to a neighbour turns a convective candidate into a supercell.
                double shear = maxShear(c, current);
                if (shear > p.supercellShear()) {
                    type = StormType.SUPERCELL;
                    chance = p.supercellChance();
                } else {
                    type = StormType.THUNDERSTORM;
                    chance = p.thunderstormChance();
                }
            } else if (c.arid && c.humidity < p.dustStormHumidity() * 1.5
                    && c.windSpeed() > p.dustStormWind() * 1.3 && c.prevPressure - c.pressure > 0.4F) {
                // A haboob needs pressure to have fallen by more than 0.4 during this step, using
                // the prev value set in stepCell.
                type = StormType.HABOOB;
                chance = p.haboobChance();
            } else if (c.humidity < p.dustStormHumidity() && c.windSpeed() > p.dustStormWind() && c.arid) {
                // Reached only when the stricter haboob test failed.
                type = StormType.DUST_STORM;
                chance = p.dustStormChance();
            } else if (c.temperature < p.blizzardTemperature() && c.precip == PrecipType.SNOW
                    && c.windSpeed() > p.blizzardWind()) {
                type = StormType.BLIZZARD;
                chance = p.blizzardChance();
            } else if (c.ocean && largeOcean(c, current)
                    && c.temperature > p.cycloneTemperature() && c.humidity > 80.0F && c.pressure < 1002.0F) {
                // A cyclone needs an all-ocean 3x3 block, warm and very humid air, and pressure
                // below 1002.
                type = StormType.CYCLONE;
                chance = p.cycloneChance();
            }
            // rng is drawn only when a type was picked. The cell's stormBias scales the chance
            // along with the season.
            if (type == null || rng.nextDouble() >= rate(chance * seasonBoost * c.stormBias, dt)) {
                continue;
            }
            // The storm forms at the cell centre with intensity 0.6–1.0, lifetime 70–130% of base
            // and radius 80–120% of base.
            StormRecord storm = new StormRecord(nextId++, type, cx, cz,
                    (float) (0.6 + rng.nextDouble() * 0.4),
                    (int) (type.baseLifetimeTicks() * (0.7 + rng.nextDouble() * 0.6)),
                    (float) (type.radiusCells() * cs * (0.8 + rng.nextDouble() * 0.4)));
            storms.add(storm);
            formed.add(storm);
        }
        return nextId;
    }

    private static boolean insideStorm(List<StormRecord> storms, double x, double z) {
        for (StormRecord s : storms) {
            double dx = s.x - x;
            double dz = s.z - z;
            // 1.5 multiplies the squared radius, so the exclusion reaches about 1.22 radii; radius
            // 100 excludes out to about 122 blocks.
            if (dx * dx + dz * dz < s.radius * s.radius * 1.5) {
                return true;
            }
        }
        return false;
    }

    /** Largest wind vector difference to the four orthogonal neighbours. */
    public static double maxShear(AtmosCell c, Long2ObjectOpenHashMap<AtmosCell> cells) {
        // Missing neighbours are ignored, so a cell with none returns 0.
        double max = 0.0;
        int[][] offsets = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] o : offsets) {
            AtmosCell n = cells.get(AtmosCell.key(c.cx + o[0], c.cz + o[1]));
            if (n != null) {
                double dx = n.windX - c.windX;
                double dz = n.windZ - c.windZ;
                max = Math.max(max, Math.sqrt(dx * dx + dz * dz));
            }
        }
        return max;
    }

    /** True when the 3x3 neighbourhood is fully ocean (deep-water cyclogenesis). */
    private static boolean largeOcean(AtmosCell c, Long2ObjectOpenHashMap<AtmosCell> cells) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                AtmosCell n = cells.get(AtmosCell.key(c.cx + dx, c.cz + dz));
                // A missing neighbour counts as land, so cells at the grid edge never qualify.
                if (n == null || !n.ocean) {
                    return false;
                }
            }
        }
        return true;
    }

    // Sampling & math helpers.

    private static AtmosCell neighbour(Long2ObjectOpenHashMap<AtmosCell> cells, AtmosCell c, int dx, int dz) {
        // Falls back to c itself, which gives zero gradients and zero-weight contributions at the
        // grid edge.
        AtmosCell n = cells.get(AtmosCell.key(c.cx + dx, c.cz + dz));
        return n != null ? n : c;
    }

    /** Bilinear sample of temperature or humidity at a fractional displacement. */
    private static double sampleBilinear(Long2ObjectOpenHashMap<AtmosCell> cells, AtmosCell c,
                                         double ox, double oz, boolean temperature) {
        // Example: ox = -0.3 gives x0 = -1 and fx = 0.7, so the result weights the x = -1 cell by
        // 0.3 and the x = 0 cell by 0.7.
        int x0 = (int) Math.floor(ox);
        int z0 = (int) Math.floor(oz);
        double fx = ox - x0;
        double fz = oz - z0;
        double v00 = value(neighbour(cells, c, x0, z0), temperature);
        double v10 = value(neighbour(cells, c, x0 + 1, z0), temperature);
        double v01 = value(neighbour(cells, c, x0, z0 + 1), temperature);
        double v11 = value(neighbour(cells, c, x0 + 1, z0 + 1), temperature);
        double top = v00 + (v10 - v00) * fx;
        double bottom = v01 + (v11 - v01) * fx;
        return top + (bottom - top) * fz;
    }

    private static double value(AtmosCell c, boolean temperature) {
        return temperature ? c.temperature : c.humidity;
    }

    /**
     * Floors instead of truncating, so -1 with size 16 maps to cell -1, not 0.
     */
    public static int floorDiv(double value, int size) {
        return (int) Math.floor(value / size);
    }

    /**
     * A NaN input fails both comparisons and is returned unchanged.
     */
    private static double clamp(double v, double min, double max) {
        return v < min ? min : (v > max ? max : v);
    }

    /**
     * Java's % keeps the dividend's sign, so both adjustments are needed to land in [-180, 180).
     * Example: 270 becomes -90 and -190 becomes 170.
     */
    private static double wrapDegrees(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) {
            d -= 360.0;
        }
        if (d < -180.0) {
            d += 360.0;
        }
        return d;
    }

    /**
     * Maps into [0, 360): -30 becomes 330.
     */
    private static double wrapPositive(double deg) {
        double d = deg % 360.0;
        return d < 0 ? d + 360.0 : d;
    }
}
