package com.torlaria.atmosphere;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.network.WeatherSync;
import com.torlaria.registry.FrontDimensions;
import com.torlaria.world.StormManager;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Server-side manager for the atmospheric simulation.
 *
 * <p>Keeps one {@link LevelAtmosphere} per level around the persistent {@link AtmosCell} grid in
 * {@link AtmosphereData}. A single background worker thread steps snapshots of the cells near
 * players; the main thread applies the result — cells, fronts and storms — in one piece.
 *
 * <p>Missing cells near players are queued and seeded within a per-tick budget
 * ({@code cellSeedsPerTick}, {@code cellSeedBudgetMs}).
 */
public final class AtmosphereManager {

    /** Shared executor: one background thread for all levels. */
    private static ExecutorService executor;
    /**
     * Used only from the main thread; it is a plain HashMap with no locking.
     */
    private static final Map<ResourceKey<Level>, LevelAtmosphere> LEVELS = new HashMap<>();
    private static MinecraftServer server;

    private AtmosphereManager() {}

    public static void start(MinecraftServer minecraftServer) {
        server = minecraftServer;
        // One thread for every level, so steps, benchmarks and forecasts all run one after
        // another.
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "Front-Atmosphere");
            // Daemon, so it never keeps the JVM alive.
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        });
    }

    public static void stop() {
        if (executor != null) {
            // Interrupts queued and running work. Futures left unfinished never reach their
            // callbacks.
            executor.shutdownNow();
            executor = null;
        }
        LEVELS.clear();
        server = null;
    }

    /** Whether a level should carry atmosphere data — only sky-lit, ceiling-free levels with a day cycle. */
    public static boolean isSimulated(Level level) {
        return FrontConfig.COMMON.simulationEnabled.get()
                && level.dimensionType().hasSkyLight()
                && !level.dimensionType().hasCeiling()
                && !level.dimensionType().hasFixedTime()
                && !level.dimension().equals(FrontDimensions.UPPER_AIR_LEVEL);
    }

    // ---- level buffers ----

    public static LevelAtmosphere get(ServerLevel level) {
        return LEVELS.computeIfAbsent(level.dimension(), k -> {
            AtmosphereData data = level.getDataStorage().computeIfAbsent(AtmosphereData.TYPE);
            data.ensureCellSize(FrontConfig.COMMON.cellSize.get());
            return new LevelAtmosphere(level, data);
        });
    }

    public static AtmosphereData data(ServerLevel level) {
        return get(level).data;
    }

    public static int cellSize(ServerLevel level) {
        int size = get(level).data.cellSize();
        // Falls back to the config size while the stored size is not positive.
        return size > 0 ? size : FrontConfig.COMMON.cellSize.get();
    }

    public static int cellCoord(ServerLevel level, double blockCoord) {
        return AtmosphereSimulator.floorDiv(blockCoord, cellSize(level));
    }

    public static long cellKey(ServerLevel level, BlockPos pos) {
        int size = cellSize(level);
        // floorDiv keeps negative coordinates in the right cell: x = -1 with size 64 gives cell
        // -1, not 0.
        return AtmosCell.key(Math.floorDiv(pos.getX(), size), Math.floorDiv(pos.getZ(), size));
    }

    /** The stored cell if it has been seeded. */
    public static AtmosCell peekCell(ServerLevel level, BlockPos pos) {
        if (!isSimulated(level)) return null;
        return get(level).data.getCell(cellKey(level, pos));
    }

    /**
     * Returns the cell, seeding it synchronously on the main thread if necessary. {@code null}
     * where the dimension carries no atmosphere.
     */
    public static AtmosCell getOrSeed(ServerLevel level, BlockPos pos) {
        if (!isSimulated(level)) return null;
        int size = cellSize(level);
        return getOrSeed(level, Math.floorDiv(pos.getX(), size), Math.floorDiv(pos.getZ(), size));
    }

    /**
     * No isSimulated check here; callers must do it.
     */
    public static AtmosCell getOrSeed(ServerLevel level, int cx, int cz) {
        LevelAtmosphere state = get(level);
        AtmosCell cell = state.data.getCell(cx, cz);
        if (cell == null) {
            cell = CellSeeder.seed(level, cx, cz, cellSize(level), currentSeason(level));
            state.data.putCell(cell);
        }
        return cell;
    }

    /** Season at the current overworld clock time; neutral with seasons disabled. */
    public static SeasonState currentSeason(Level level) {
        if (!FrontConfig.COMMON.seasonsEnabled.get()) return SeasonState.NEUTRAL;
        long clock = level.getOverworldClockTime();
        // Clock 30000 gives day 1 and fraction 0.25.
        return SeasonState.compute(
                Math.floorDiv(clock, SimParams.TICKS_PER_DAY),
                Math.floorMod(clock, SimParams.TICKS_PER_DAY) / (double) SimParams.TICKS_PER_DAY,
                FrontConfig.COMMON.seasonLengthDays.get());
    }

    /** Time of day as a 0–1 fraction of the overworld clock. */
    public static double timeOfDay(Level level) {
        // floorMod keeps a negative clock in range: -6000 gives 0.75.
        return Math.floorMod(level.getOverworldClockTime(), SimParams.TICKS_PER_DAY) / (double) SimParams.TICKS_PER_DAY;
    }

    /**
     * Returns the live map, not a copy.
     */
    public static Map<ResourceKey<Level>, LevelAtmosphere> levels() {
        return LEVELS;
    }

    // ---- per-tick entry point ----

    public static void tick(ServerLevel level) {
        if (executor == null || !isSimulated(level)) return;
        LevelAtmosphere state = get(level);

        // 1. Apply a finished step.
        if (state.pending != null && state.pending.isDone()) {
            CompletableFuture<SimResult> done = state.pending;
            // Cleared before apply so that an exception in apply cannot leave the level stuck with
            // a spent future and no new steps.
            state.pending = null;
            try {
                apply(state, done.join());
            } catch (RuntimeException e) {
                Front.LOGGER.error("Front atmospheric step failed", e);
            }
        }

        // 2. Seed queued cells within the per-tick budget.
        seedFromQueue(state, level);

        // 3. Start a new step if one is due, players are present and the worker is free.
        long gameTime = level.getGameTime();
        int interval = FrontConfig.COMMON.simulationIntervalTicks.get();
        // Steps at most once per level at a time, and never with no players present. nextStepTick
        // starts at 0, so the first tick with players steps at once.
        if (state.pending == null && gameTime >= state.nextStepTick && !level.players().isEmpty()) {
            // Advanced before building the snapshot, so a level with no seeded cells still waits a
            // full interval before retrying.
            state.nextStepTick = gameTime + interval;
            SimSnapshot snapshot = buildSnapshot(state, interval);
            if (snapshot != null && !snapshot.active().isEmpty()) {
                state.pending = CompletableFuture.supplyAsync(
                        () -> AtmosphereSimulator.step(snapshot, true), executor);
            }
        }
    }

    private static void seedFromQueue(LevelAtmosphere state, ServerLevel level) {
        int budget = FrontConfig.COMMON.cellSeedsPerTick.get();
        long deadline = System.nanoTime()
                + (long) (FrontConfig.COMMON.cellSeedBudgetMs.get() * 1_000_000d);
        // The first seed each tick ignores the deadline, so seeding progresses even with a tiny ms
        // budget, as long as cellSeedsPerTick is at least 1.
        boolean first = true;
        SeasonState season = null;
        int size = cellSize(level);
        // Skipped, already-seeded keys also use up the count budget.
        while (budget-- > 0 && !state.seedQueue.isEmpty()
                && (first || System.nanoTime() < deadline)) {
            first = false;
            long key = state.seedQueue.dequeueLong();
            // Removed from the set so the key can be queued again later.
            state.queued.remove(key);
            // getOrSeed may have seeded the cell since it was queued.
            if (state.data.getCell(key) != null) continue; // already seeded
            // Season is computed once per tick, and only if something is actually seeded.
            if (season == null) season = currentSeason(level);
            state.data.putCell(
                    CellSeeder.seed(level, AtmosCell.keyX(key), AtmosCell.keyZ(key), size, season));
        }
    }

    /** Snapshot of the seeded cells around the players plus their neighbours, fronts and storms. */
    private static SimSnapshot buildSnapshot(LevelAtmosphere state, int interval) {
        ServerLevel level = state.level;
        AtmosphereData data = state.data;
        int size = data.cellSize();
        // The smaller of the two, so a lowered config takes effect on the next snapshot.
        int radius = Math.min(state.effectiveRadius, FrontConfig.COMMON.activeCellRadius.get());

        LongOpenHashSet active = new LongOpenHashSet();
        for (ServerPlayer player : level.players()) {
            int pcx = Math.floorDiv(player.getBlockX(), size);
            int pcz = Math.floorDiv(player.getBlockZ(), size);
            // Walks Chebyshev rings outward, so each player's missing cells are queued nearest
            // first. Players are handled in turn, so all of one player's rings are queued before
            // the next player's.
            for (int ring = 0; ring <= radius; ring++) {
                for (int dx = -ring; dx <= ring; dx++) {
                    for (int dz = -ring; dz <= ring; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                        long key = AtmosCell.key(pcx + dx, pcz + dz);
                        if (data.getCell(key) != null) {
                            active.add(key);
                        } else if (state.queued.add(key)) {
                            // Not seeded yet: queue it, nearest rings first.
                            state.seedQueue.enqueue(key);
                        }
                    }
                }
            }
        }
        if (active.isEmpty()) return null; // nothing to step; the queue keeps seeding

        // Active cells plus their full 8-neighbourhood, all as copies.
        Long2ObjectOpenHashMap<AtmosCell> copies = new Long2ObjectOpenHashMap<>(active.size() * 2);
        for (LongIterator it = active.iterator(); it.hasNext(); ) {
            long key = it.nextLong();
            AtmosCell live = data.getCell(key);
            // Never null: active holds only keys found seeded a few lines up, within the same
            // tick.
            copies.put(key, live.copy());
            int cx = AtmosCell.keyX(key);
            int cz = AtmosCell.keyZ(key);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    long nk = AtmosCell.key(cx + dx, cz + dz);
                    if (copies.containsKey(nk)) continue;
                    AtmosCell neighbour = data.getCell(nk);
                    if (neighbour != null) copies.put(nk, neighbour.copy());
                }
            }
        }

        List<WeatherFront> fronts = new ArrayList<>(data.fronts().size());
        data.fronts().forEach(f -> fronts.add(f.copy()));
        List<StormRecord> storms = new ArrayList<>(data.storms().size());
        data.storms().forEach(s -> storms.add(s.copy()));
        // Overwritten for every snapshot. This is sound only because at most one step per level is
        // in flight; apply relies on it to tell snapshot storms from storms added meanwhile.
        state.snapshotStormIds.clear();
        storms.forEach(s -> state.snapshotStormIds.add(s.id));

        // Parameters describe the state at the end of the step; apply then advances the stored
        // clock by one interval to match.
        SimParams params = scaled(level, SimParams.fromConfig(size, data.simTicks() + interval,
                level.getSeed(), timeOfDay(level), currentSeason(level), 1.0));
        // The worker allocates new ids from the live counter onward.
        return new SimSnapshot(copies, active, fronts, storms, data.nextId(), params);
    }

    /** Frequency scale from the disaster permissions; zero where the kind is not allowed. */
    private static double stormScale(ServerLevel level, StormType type) {
        DisasterKind kind = DisasterKind.of(type);
        return FrontApi.allowed(level, kind, null) ? FrontApi.frequency(level, kind) : 0.0;
    }

    /** The parameters with every storm type scaled by the level's disaster permissions. */
    private static SimParams scaled(ServerLevel level, SimParams params) {
        return params.withStormScale(
                stormScale(level, StormType.THUNDERSTORM),
                stormScale(level, StormType.SUPERCELL),
                stormScale(level, StormType.TORNADO),
                stormScale(level, StormType.DUST_STORM),
                stormScale(level, StormType.BLIZZARD),
                stormScale(level, StormType.CYCLONE),
                stormScale(level, StormType.WATERSPOUT),
                stormScale(level, StormType.HABOOB));
    }

    // ---- applying a result (main thread) ----

    /** Writes the step back: cells, fronts, storms, the clocks and the elasticity adjustment. */
    private static void apply(LevelAtmosphere state, SimResult result) {
        AtmosphereData data = state.data;
        ServerLevel level = state.level;

        // Disaster permissions have the last word at spawn: rejected storms never materialize,
        // and the dimension's strength setting adjusts the peak intensity.
        Set<Integer> rejected = new HashSet<>();
        for (StormRecord storm : result.formedStorms()) {
            DisasterKind kind = DisasterKind.of(storm.type);
            BlockPos anchor =
                    BlockPos.containing(storm.x, level.getSeaLevel(), storm.z);
            if (!FrontApi.naturalStart(level, kind, anchor)) {
                rejected.add(storm.id);
                continue;
            }
            float strength = FrontApi.strength(level, kind);
            // A strength of 1 leaves the intensity untouched. Otherwise it is clamped to 0.1–1:
            // 0.8 × 2 gives 1.0, and 0.3 × 0.2 gives 0.1.
            if (strength != 1f) {
                storm.peakIntensity = Mth.clamp(
                        storm.peakIntensity * strength, 0.1f, 1f);
            }
        }

        // Storms from the snapshot that vanished from the result signal their end.
        Set<Integer> survived = new HashSet<>();
        result.storms().forEach(st -> survived.add(st.id));
        for (StormRecord old : data.storms()) {
            // Only storms that went into the snapshot and are missing from the result count as
            // ended; storms added while the step ran are not in the id set and are never reported
            // here.
            if (state.snapshotStormIds.contains(old.id) && !survived.contains(old.id)) {
                FrontApi.ended(level, DisasterKind.of(old.type),
                        BlockPos.containing(old.x, level.getSeaLevel(), old.z));
            }
        }

        // Cells: apply only where the live grid is still seeded.
        result.updated().forEach((key, cell) -> {
            AtmosCell live = data.getCell(key);
            // Written into the existing live object, so references held elsewhere stay valid;
            // cells removed during the step are not recreated.
            if (live != null) live.applySimulated(cell);
        });

        // The result's fronts replace the live list outright, unlike storms below.
        data.replaceFronts(result.fronts());
        // Drop rejected storms and their offspring; keep live storms that were not in the
        // snapshot, since they were added while the step was in flight.
        List<StormRecord> merged = new ArrayList<>(result.storms());
        // Drops rejected storms and their direct children by parentId; grandchildren are only
        // caught if their parent was itself rejected.
        merged.removeIf(st -> rejected.contains(st.id) || rejected.contains(st.parentId));
        for (StormRecord live : data.storms()) {
            // Snapshot storms are replaced by their stepped versions, so main-thread edits to them
            // during the step are overwritten; storms the snapshot never saw are carried over.
            if (!state.snapshotStormIds.contains(live.id)) merged.add(live);
        }
        data.replaceStorms(merged);
        // Taking the max keeps ids from going backwards if the live data allocated ids while the
        // step ran.
        data.setNextId(Math.max(data.nextId(), result.nextId()));
        data.advanceSimTicks(FrontConfig.COMMON.simulationIntervalTicks.get());
        data.setDirty();

        // Elasticity: measure, then shrink or slowly regrow the active radius.
        double millis = result.durationNanos() / 1_000_000d;
        state.lastStepMillis = millis;
        state.lastActiveCells = result.activeCells();
        state.stepsCompleted++;
        double budget = FrontConfig.COMMON.simulationBudgetMs.get();
        int configured = FrontConfig.COMMON.activeCellRadius.get();
        if (millis > budget) {
            // Shrinks by 2 down to a floor of 2 and regrows by 1 per fast step. With a 10 ms
            // budget: above 10 ms shrinks, below 4 ms grows, in between holds.
            int reduced = Math.max(2, state.effectiveRadius - 2);
            if (reduced != state.effectiveRadius) {
                Front.LOGGER.warn("Front simulation step took {} ms (budget {} ms) with {} cells in {}; "
                        + "reducing active radius from {} to {}",
                        String.format(Locale.ROOT, "%.2f", millis), budget,
                        result.activeCells(), state.level.dimension().identifier(),
                        state.effectiveRadius, reduced);
                state.effectiveRadius = reduced;
            }
        } else if (millis < budget * 0.4 && state.effectiveRadius < configured) {
            state.effectiveRadius++;
        } else if (state.effectiveRadius > configured) {
            state.effectiveRadius = configured;
        }

        StormManager.onStepApplied(state.level, data, result);
        WeatherSync.afterStep(state.level, data);
    }

    // ---- benchmark ----

    public record BenchmarkResult(
            int cells, int steps, double seedMillis,
            double minMillis, double avgMillis, double maxMillis,
            int fronts, int storms) {}

    /**
     * Seeds the cell block around {@code center} (radius plus one ring of neighbours) and rolls
     * copies of it forward {@code steps} times on the background worker; the results are not
     * applied to the live world. The result reaches the callback on the main thread.
     */
    public static void benchmark(ServerLevel level, BlockPos center, int radius, int steps,
            Consumer<BenchmarkResult> callback) {
        // Returns without calling the callback.
        if (executor == null || !isSimulated(level)) return;
        LevelAtmosphere state = get(level);
        int size = cellSize(level);
        int ccx = Math.floorDiv(center.getX(), size);
        int ccz = Math.floorDiv(center.getZ(), size);

        // 1. Seed and snapshot on main.
        long seedStart = System.nanoTime();
        Long2ObjectOpenHashMap<AtmosCell> cells = new Long2ObjectOpenHashMap<>();
        LongOpenHashSet active = new LongOpenHashSet();
        // Seeds (2r+3)² cells into the live world on the main thread; radius 4 seeds 121 cells, of
        // which 81 are active. The seeded cells persist even though results do not.
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                AtmosCell cell = getOrSeed(level, ccx + dx, ccz + dz);
                cells.put(cell.key(), cell.copy());
                if (Math.abs(dx) <= radius && Math.abs(dz) <= radius) active.add(cell.key());
            }
        }
        double seedMillis = (System.nanoTime() - seedStart) / 1_000_000d;
        List<WeatherFront> fronts = new ArrayList<>();
        state.data.fronts().forEach(f -> fronts.add(f.copy()));
        List<StormRecord> storms = new ArrayList<>();
        state.data.storms().forEach(s -> storms.add(s.copy()));
        int interval = FrontConfig.COMMON.simulationIntervalTicks.get();
        SimParams base = scaled(level, SimParams.fromConfig(size, state.data.simTicks(),
                level.getSeed(), timeOfDay(level), currentSeason(level), 1.0));
        int firstId = state.data.nextId();
        // Captured so that a later stop() nulling the field cannot matter; with no server, the
        // callback never runs.
        MinecraftServer srv = server;

        // 2. Roll forward on the worker.
        CompletableFuture.supplyAsync(() -> {
            List<WeatherFront> f = fronts;
            List<StormRecord> st = storms;
            int id = firstId;
            double min = Double.MAX_VALUE, max = 0, total = 0;
            // With steps = 0 the loop is skipped, min stays Double.MAX_VALUE and the average is
            // NaN.
            for (int i = 1; i <= steps; i++) {
                SimParams params = base.advancedBy(interval * i, base.season(), 1.0);
                SimResult result = AtmosphereSimulator.step(
                        new SimSnapshot(cells, active, f, st, id, params), true);
                // Stepped cells replace the copies, so each iteration starts from the previous
                // one.
                result.updated().forEach((k, v) -> cells.put(k, v)); // the copied grid keeps evolving
                f = result.fronts();
                st = result.storms();
                id = result.nextId();
                double ms = result.durationNanos() / 1_000_000d;
                min = Math.min(min, ms);
                max = Math.max(max, ms);
                total += ms;
            }
            return new BenchmarkResult(active.size(), steps, seedMillis, min, total / steps, max,
                    f.size(), st.size());
        }, executor).whenComplete((result, error) -> {
            if (srv == null) return;
            srv.execute(() -> {
                if (error != null) Front.LOGGER.error("Front benchmark failed", error);
                else callback.accept(result);
            });
        });
    }

    // ---- forecast ----

    /**
     * Runs an isolated forecast around {@code pos} on the worker from a detached snapshot, for the
     * station cell at {@code pos}. The station cell is seeded at once; missing surrounding cells
     * are only queued for seeding. The callback runs on the main thread, and receives an empty
     * forecast when simulation is off for the level or the run fails.
     */
    public static void requestForecast(ServerLevel level, BlockPos pos, double confidence,
            Consumer<Forecast> callback) {
        if (executor == null || !isSimulated(level)) {
            // Answered synchronously on the caller's thread.
            callback.accept(Forecast.EMPTY);
            return;
        }
        LevelAtmosphere state = get(level);
        int size = cellSize(level);
        int ccx = Math.floorDiv(pos.getX(), size);
        int ccz = Math.floorDiv(pos.getZ(), size);
        // An 11×11 cell area. The inner 9×9 is active and the outer ring is boundary only;
        // unseeded cells are simply absent.
        int radius = 5;

        Long2ObjectOpenHashMap<AtmosCell> cells = new Long2ObjectOpenHashMap<>();
        LongOpenHashSet active = new LongOpenHashSet();
        // The station cell is seeded immediately; of the surroundings, whatever exists is copied
        // and the rest joins the seeding queue.
        getOrSeed(level, ccx, ccz);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                long key = AtmosCell.key(ccx + dx, ccz + dz);
                AtmosCell cell = state.data.getCell(key);
                if (cell == null) {
                    if (state.queued.add(key)) state.seedQueue.enqueue(key);
                } else {
                    cells.put(key, cell.copy());
                    if (Math.abs(dx) < radius && Math.abs(dz) < radius) active.add(key);
                }
            }
        }

        // Fronts and storms near the snapshot area, detached from the live world.
        double minX = (ccx - radius) * (double) size;
        double maxX = (ccx + radius + 1) * (double) size;
        double minZ = (ccz - radius) * (double) size;
        double maxZ = (ccz + radius + 1) * (double) size;
        List<WeatherFront> fronts = new ArrayList<>();
        for (WeatherFront f : state.data.fronts()) {
            if (f.x > minX - f.length && f.x < maxX + f.length
                    && f.z > minZ - f.length && f.z < maxZ + f.length) {
                fronts.add(f.copy());
            }
        }
        List<StormRecord> storms = new ArrayList<>();
        for (StormRecord s : state.data.storms()) {
            if (s.x > minX - s.radius && s.x < maxX + s.radius
                    && s.z > minZ - s.radius && s.z < maxZ + s.radius) {
                storms.add(s.copy());
            }
        }

        // Unscaled params from the current game situation.
        SimParams params = SimParams.fromConfig(size, state.data.simTicks(), level.getSeed(),
                timeOfDay(level), currentSeason(level), 1.0);
        SimSnapshot snapshot = new SimSnapshot(cells, active, fronts, storms, state.data.nextId(), params);
        long stationKey = AtmosCell.key(ccx, ccz);
        int hours = FrontConfig.COMMON.forecastHours.get();
        double noiseFactor = FrontConfig.COMMON.forecastNoiseFactor.get();
        // The game time term changes every 1000 ticks, so requests at the same spot within that
        // window share a seed.
        long seed = level.getSeed() ^ pos.asLong() ^ (level.getGameTime() / 1000);
        long issuedAt = level.getGameTime();
        MinecraftServer srv = server;

        CompletableFuture.supplyAsync(
                () -> ForecastEngine.run(snapshot, stationKey, hours, confidence, noiseFactor, seed, issuedAt),
                executor).whenComplete((forecast, error) -> {
            // With no server, the callback is dropped.
            if (srv == null) return;
            srv.execute(() -> {
                if (error != null) {
                    Front.LOGGER.error("Front forecast failed", error);
                    callback.accept(Forecast.EMPTY);
                } else {
                    callback.accept(forecast);
                }
            });
        });
    }

    /** Per-level simulation state: cell grid access, the worker step, the queue, the elasticity. */
    public static final class LevelAtmosphere {
        final ServerLevel level;
        final AtmosphereData data;

        CompletableFuture<SimResult> pending;
        long nextStepTick;
        int effectiveRadius;
        final LongArrayFIFOQueue seedQueue = new LongArrayFIFOQueue();
        final LongOpenHashSet queued = new LongOpenHashSet();
        /** Storm ids in the snapshot of the step in flight, to detect storms that ended. */
        final IntOpenHashSet snapshotStormIds = new IntOpenHashSet();

        /**
         * Volatile so that readers off the main thread see recent values; the other fields are
         * main-thread only.
         */
        volatile double lastStepMillis;
        volatile int lastActiveCells;
        int stepsCompleted;

        LevelAtmosphere(ServerLevel level, AtmosphereData data) {
            this.level = level;
            this.data = data;
            // Starts at the configured radius and is adjusted by apply.
            this.effectiveRadius = FrontConfig.COMMON.activeCellRadius.get();
        }

        public double lastStepMillis() {
            return lastStepMillis;
        }

        public int lastActiveCells() {
            return lastActiveCells;
        }

        public int effectiveRadius() {
            return effectiveRadius;
        }

        public AtmosphereData data() {
            return data;
        }

        public int stepsCompleted() {
            return stepsCompleted;
        }
    }
}
