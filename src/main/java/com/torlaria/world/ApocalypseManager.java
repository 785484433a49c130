package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.StormType;
import com.torlaria.atmosphere.Typhoon;
import com.torlaria.entity.DustDevilEntity;
import com.torlaria.entity.FireWhirlEntity;
import com.torlaria.network.WeatherSync;
import com.torlaria.registry.FrontEntities;
import com.torlaria.util.FrontLevels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Runs the targeted and global apocalypse: forced sky, layered disasters, and recurring waves. */
public final class ApocalypseManager {
    /**
     * A deferred action for one player, due once this dimension's game time reaches `at`.
     */
    private record Step(long at, UUID target, BiConsumer<ServerLevel, ServerPlayer> action) {
    }

    /**
     * A per-dimension run. `until` is exclusive, and `start` anchors both the refresh waves and
     * the sky phase.
     */
    private record Run(UUID target, long until, long start) {
    }

    /**
     * Held in memory only, keyed by dimension. Unlike ApocalypseData, these runs do not survive a
     * restart, and clear() wipes them.
     */
    private static final Map<ResourceKey<Level>, Run> RUNS = new HashMap<>();
    private static final Map<ResourceKey<Level>, List<Step>> STEPS = new HashMap<>();

    private static final int MAX_FIRE_WHIRLS = 6;

    /**
     * The forced-sky cycle. Each entry lasts SKY_PHASE_TICKS (15 s), so a full cycle takes 1200
     * ticks.
     */
    private static final PrecipType[] SKY = {
        PrecipType.HAIL, PrecipType.RAIN, PrecipType.FREEZING_RAIN, PrecipType.SNOW
    };
    private static final int SKY_PHASE_TICKS = 300;
    private static final int MAX_DUST_DEVILS = 4;
    /**
     * Waves refresh every 1800 ticks, which is 90 s.
     */
    private static final int REFRESH_TICKS = 1800;
    private static final int CHASE_RANGE = 1200;
    private static final int CHASERS_WANTED = 4;

    private ApocalypseManager() {
    }

    public static void clear() {
        RUNS.clear();
        STEPS.clear();
    }

    // ---- The global apocalypse (every dimension, one countdown, saved) ----

    /** The saved dimension-wide apocalypse record, anchored on the overworld. */
    public static ApocalypseData globalData(ServerLevel level) {
        // Always read from the overworld, so every dimension shares one record and one clock.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(ApocalypseData.TYPE);
    }

    /** True while any apocalypse — per-player or the global one — runs in this dimension. */
    public static boolean active(ServerLevel level) {
        Run run = RUNS.get(level.dimension());
        // A per-dimension run is judged by this dimension's time, while the global record is
        // judged by overworld time.
        return (run != null && run.until() > level.getGameTime())
            || globalData(level).activeAt(level.getServer().overworld().getGameTime());
    }

    /**
     * Starts (or extends) the single global apocalypse from now for `seconds`; a negative
     * duration makes it permanent until disabled. When nothing is active yet, it unleashes the
     * opening disasters on every non-spectator player in every loaded dimension. Periodic chaos
     * runs from {@link #tick}, which also picks up players who join mid-event. Already-active
     * apocalypses just change their timer.
     */
    public static void startGlobal(ServerLevel level, int seconds) {
        ServerLevel overworld = level.getServer().overworld();
        ApocalypseData data = globalData(overworld);
        long now = overworld.getGameTime();
        boolean alreadyActive = data.activeAt(now);
        // A negative duration, or a record that is already permanent, stays permanent. Otherwise
        // the end time never moves earlier. For example, asking for 60 s at time 1000 gives 2200
        // unless the current end is later. The 20L multiplier keeps the tick count in long
        // arithmetic.
        long until = (seconds < 0 || data.permanent())
            ? ApocalypseData.PERMANENT
            : Math.max(alreadyActive ? data.until() : 0, now + seconds * 20L);
        // An extension keeps the original start, so age-based sky phases and refresh timing carry
        // on rather than restarting.
        data.set(alreadyActive ? data.start() : now, until);
        if (!alreadyActive) {
            for (ServerLevel dimension : level.getServer().getAllLevels()) {
                for (ServerPlayer player : dimension.players()) {
                    if (!player.isSpectator()) {
                        // The opening wave lasts 3600 ticks, which is 3 minutes.
                        unleash(dimension, player, 3600, false);
                    }
                }
            }
        }
    }

    /**
     * Launches the full apocalypse as a timed countdown from now; re-targets a running one to
     * a new player and extends the clock. Returns false when it extended an existing run.
     */
    public static boolean start(ServerLevel level, ServerPlayer target, int seconds) {
        int ticks = seconds * 20;
        Run running = RUNS.get(level.dimension());
        // A live run is re-aimed at the new target and only lengthened; its start is kept.
        if (running != null && running.until() > level.getGameTime()) {
            RUNS.put(level.dimension(), new Run(target.getUUID(),
                Math.max(running.until(), level.getGameTime() + ticks), running.start()));
            // Extending a running apocalypse also recharges the forced skies.
            AuroraState.force(level, ticks);
            MeteorManager.forceShower(level, ticks);
            return false;
        }
        RUNS.put(level.dimension(), new Run(target.getUUID(), level.getGameTime() + ticks,
            level.getGameTime()));
        unleash(level, target, ticks, false);
        return true;
    }

    /** Ends the apocalypse, stops its forced skies and clears its clock and pending steps. */
    public static boolean stop(ServerLevel level) {
        // Pending steps are dropped in every dimension, not just this one.
        boolean wasRunning = RUNS.remove(level.dimension()) != null;
        for (ServerLevel dimension : level.getServer().getAllLevels()) {
            STEPS.remove(dimension.dimension());
        }
        ApocalypseData data = globalData(level);
        // Stopping the global apocalypse reports true even when this dimension had no run of its
        // own.
        if (data.global()) {
            // Stopping from any dimension truly ends the global apocalypse: clear its record
            // and stop every loaded dimension's forced skies.
            wasRunning = true;
            data.reset();
            for (ServerLevel dimension : level.getServer().getAllLevels()) {
                AuroraState.force(dimension, 0);
                MeteorManager.forceShower(dimension, 0);
                FrontApi.ended(dimension, DisasterKind.APOCALYPSE, BlockPos.ZERO);
            }
            return true;
        }
        AuroraState.force(level, 0);
        MeteorManager.forceShower(level, 0);
        if (wasRunning) {
            FrontApi.ended(level, DisasterKind.APOCALYPSE, BlockPos.ZERO);
        }
        return wasRunning;
    }

    // ---- Disaster waves ----

    /**
     * Spawns chasing storms and a typhoon near the player when too few are around, forces the
     * skies, and schedules wildfire, avalanche, earthquake, tsunami and eruption over the
     * following seconds. Refresh waves only wake an existing nearby volcano.
     */
    private static void unleash(ServerLevel level, ServerPlayer target, int ticks, boolean refresh) {
        // Storms are added only where the atmosphere is simulated, but the skies are forced and
        // the five steps are scheduled regardless. The steps fire 20, 40, 70, 100 and 140 ticks
        // from now.
        BlockPos at = target.blockPosition();
        if (AtmosphereManager.isSimulated(level)) {
            AtmosphereData atmosphere = AtmosphereManager.data(level);
            if (chasersNear(atmosphere, target, false) < CHASERS_WANTED) {
                startStorms(level, at, ticks);
            }
            if (chasersNear(atmosphere, target, true) == 0) {
                // Placed wallRadius(5) + 20 blocks along +X from the player, just beyond that
                // radius.
                StormRecord typhoon = TyphoonManager.spawn(level,
                    target.position().add(Typhoon.wallRadius(5) + 20.0, 0.0, 0.0), 5, "Betty");
                typhoon.chasing = true;
            }
        }
        AuroraState.force(level, ticks);
        MeteorManager.forceShower(level, ticks);
        schedule(level, target, 20, (l, p) -> {
            // Skipped when three or more wildfires are already burning.
            if (WildfireManager.active(l) < 3) {
                startWildfire(l, p);
            }
        });
        schedule(level, target, 40, (l, p) -> {
            AvalancheManager.Release release = AvalancheManager.findRelease(l,
                p.blockPosition(), 128, l.getRandom());
            if (release != null) {
                AvalancheManager.release(l, release, 1.0F);
            }
        });
        schedule(level, target, 70, (l, p) ->
            EarthquakeManager.start(l, p.blockPosition(), 9.5F, false));
        schedule(level, target, 100, (l, p) -> {
            if (FrontConfig.COMMON.tsunamisEnabled.get() && !TsunamiManager.active(l)) {
                TsunamiManager.launchToward(l, p.blockPosition(),
                    FrontConfig.COMMON.tsunamiMaxHeight.get());
            }
        });
        schedule(level, target, 140, (l, p) -> {
            if (refresh) {
                // Refreshes never build a new volcano; they only wake a dormant one nearby.
                VolcanoData.Volcano nearby = VolcanoManager.nearest(l, p.position(), 600.0);
                if (nearby != null && !VolcanoManager.erupting(l, nearby)) {
                    VolcanoManager.erupt(l, nearby, p);
                }
            } else {
                eruptVolcano(l, p);
            }
        });
    }

    private static void schedule(ServerLevel level, ServerPlayer target, int delay,
                                 BiConsumer<ServerLevel, ServerPlayer> action) {
        STEPS.computeIfAbsent(level.dimension(), dimension -> new ArrayList<>())
            .add(new Step(level.getGameTime() + delay, target.getUUID(), action));
    }

    /**
     * Due steps are pulled out before any of them run, so an action that schedules another step
     * never touches the list mid-removal. A step whose player is absent or dead, or whose
     * apocalypse has ended, is discarded rather than retried.
     */
    private static void runSteps(ServerLevel level) {
        List<Step> steps = STEPS.get(level.dimension());
        if (steps == null || steps.isEmpty()) {
            return;
        }
        long now = level.getGameTime();
        List<Step> due = new ArrayList<>();
        steps.removeIf(step -> {
            if (step.at() <= now) {
                due.add(step);
                return true;
            }
            return false;
        });
        for (Step step : due) {
            if (level.getPlayerByUUID(step.target()) instanceof ServerPlayer player
                && player.isAlive() && active(level)) {
                step.action().accept(level, player);
            }
        }
    }

    private static void startWildfire(ServerLevel level, ServerPlayer target) {
        RandomSource random = level.getRandom();
        // Tries up to 24 random spots 20 to 80 blocks away and gives up silently if none ignites.
        for (int attempt = 0; attempt < 24; attempt++) {
            BlockPos at = around(level, target, random, 20.0, 80.0);
            if (at != null && WildfireManager.ignite(level, at)) {
                return;
            }
        }
    }

    /** Bursts the nearest volcano, or builds and fires one ahead of the player when none exists. */
    private static void eruptVolcano(ServerLevel level, ServerPlayer target) {
        VolcanoData.Volcano nearest = VolcanoManager.nearest(level, target.position(), 600.0);
        if (nearest != null) {
            VolcanoManager.erupt(level, nearest, target);
            return;
        }
        // This is the horizontal look direction. Looking straight up or down normalizes to the
        // zero vector, which puts the volcano at the player's own position.
        Vec3 dir = target.getLookAngle().multiply(1, 0, 1).normalize();
        BlockPos spot = BlockPos.containing(target.position().add(dir.scale(100)));
        VolcanoManager.buildAndErupt(level, spot);
    }

    /** Spawns the opening storm cluster around the target: a chasing supercell overhead, the other non-vortex, non-cyclone storms around it, and a tornado and waterspout spun off the supercell. */
    private static void startStorms(ServerLevel level, BlockPos at, int ticks) {
        AtmosphereData data = AtmosphereManager.data(level);
        int cellSize = data.cellSize();
        RandomSource random = level.getRandom();
        StormRecord supercell = null;
        for (StormType type : StormType.values()) {
            if (type.isVortex() || type == StormType.CYCLONE) {
                continue; // Vortices spin off the parent supercell below.
            }
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The supercell spawns overhead; the rest spawn 60-180 blocks around it.
            double distance = type == StormType.SUPERCELL ? 0.0 : 60.0 + random.nextDouble() * 120.0;
            StormRecord storm = storm(data, type, at.getX() + Math.cos(angle) * distance,
                at.getZ() + Math.sin(angle) * distance, ticks, cellSize);
            if (type == StormType.SUPERCELL) {
                supercell = storm;
            }
        }
        // The funnels spawn 50 blocks out, parented to the supercell.
        for (StormType vortex : new StormType[]{StormType.TORNADO, StormType.WATERSPOUT}) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            StormRecord funnel = storm(data, vortex, at.getX() + Math.cos(angle) * 50.0,
                at.getZ() + Math.sin(angle) * 50.0, ticks, cellSize);
            if (supercell != null) {
                funnel.parentId = supercell.id;
            }
        }
        data.setDirty();
    }

    private static StormRecord storm(AtmosphereData data, StormType type, double x, double z,
                                     int ticks, int cellSize) {
        // Outlast the event so the spent storm decays in the sky rather than vanishing.
        int lifetime = Math.max(type.baseLifetimeTicks(), (int) (ticks / 0.6));
        StormRecord storm = new StormRecord(data.allocateId(), type, x, z, 1.0F,
            lifetime, type.radiusCells() * cellSize);
        storm.chasing = true;
        // The storm starts a fifth of the way through its life, for example 1200 of 6000 ticks.
        storm.ageTicks = lifetime / 5;
        storm.intensity = storm.curve(); // Already mature.
        data.storms().add(storm);
        return storm;
    }

    /** Counts chasing cyclones (or chasing non-cyclone, non-vortex storms) within chase range of the target. */
    private static int chasersNear(AtmosphereData data, ServerPlayer target, boolean cyclones) {
        int found = 0;
        for (StormRecord storm : data.storms()) {
            // The flag selects either cyclones or the other chasers, never both. Vortices are
            // never counted.
            if (storm.chasing && (storm.type == StormType.CYCLONE) == cyclones
                && !storm.type.isVortex()) {
                double dx = storm.x - target.getX();
                double dz = storm.z - target.getZ();
                // Compared squared: 1200 blocks becomes 1,440,000.
                if (dx * dx + dz * dz < (double) CHASE_RANGE * CHASE_RANGE) {
                    found++;
                }
            }
        }
        return found;
    }

    /** Re-points the apocalypse's chasing storms at the nearest player's current position so they hunt them down; drops them once the event ends. */
    private static void steer(ServerLevel level, boolean active) {
        // Runs every 20 ticks. A storm with no eligible player keeps its previous chase point.
        // Only dropping chasers marks the data dirty; retargeting alone does not.
        if (!AtmosphereManager.isSimulated(level)) {
            return;
        }
        boolean changed = false;
        for (StormRecord storm : AtmosphereManager.data(level).storms()) {
            if (!storm.chasing) {
                continue;
            }
            if (!active) {
                storm.chasing = false;
                storm.chaseX = Double.NaN;
                storm.chaseZ = Double.NaN;
                changed = true;
                continue;
            }
            // Chase the nearest non-spectator player currently alive in this dimension.
            ServerPlayer nearest = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator() || !player.isAlive()) {
                    continue;
                }
                double dx = player.getX() - storm.x;
                double dz = player.getZ() - storm.z;
                double d = dx * dx + dz * dz;
                if (d < best) {
                    best = d;
                    nearest = player;
                }
            }
            if (nearest != null) {
                storm.chaseX = nearest.getX();
                storm.chaseZ = nearest.getZ();
            }
        }
        if (changed) {
            AtmosphereManager.data(level).setDirty();
        }
    }

    public static void tick(ServerLevel level) {
        long now = level.getGameTime();
        runSteps(level);
        if (now % 20 == 0) {
            steer(level, active(level));
        }

        ApocalypseData global = globalData(level);
        long worldNow = level.getServer().overworld().getGameTime();
        if (global.global()) {
            if (global.activeAt(worldNow)) {
                // Ticks since the global start, measured on the overworld clock.
                int age = (int) (worldNow - global.start());
                for (ServerPlayer target : level.players()) {
                    if (target.isSpectator() || !target.isAlive()) {
                        continue;
                    }
                    // Refresh each player's wave on an offset staggered by UUID across the refresh window.
                    if (now % REFRESH_TICKS == Math.floorMod(target.getUUID().hashCode(), REFRESH_TICKS)
                        && age > 200) {
                        unleash(level, target, 3600, true);
                    }
                    pulse(level, target, age, now);
                }
                // While the global apocalypse runs, any per-dimension run is neither ticked nor
                // expired here, though its clock keeps advancing.
                return;
            }
            // The global apocalypse expired — end every dimension's show exactly once.
            if (level == level.getServer().overworld()) {
                global.reset();
                for (ServerLevel dimension : level.getServer().getAllLevels()) {
                    FrontApi.ended(dimension, DisasterKind.APOCALYPSE, BlockPos.ZERO);
                }
            }
        }

        Run run = RUNS.get(level.dimension());
        if (run == null) {
            return;
        }
        // The run ends at exactly `until`, matching active().
        if (now >= run.until()) {
            RUNS.remove(level.dimension());
            FrontApi.ended(level, DisasterKind.APOCALYPSE, BlockPos.ZERO);
            return;
        }
        // When the target is offline or dead, the run stays registered and its clock keeps
        // running, but waves and pulses pause.
        if (!(level.getPlayerByUUID(run.target()) instanceof ServerPlayer target) || !target.isAlive()) {
            return;
        }
        long age = now - run.start();
        // A refresh fires every 1800 ticks of age, skipping tick 0, and lasts no longer than the
        // time left, capped at 3600.
        if (age > 0 && age % REFRESH_TICKS == 0) {
            unleash(level, target, (int) Math.min(3600, run.until() - now), true);
        }
        pulse(level, target, (int) age, now);
    }

    /** The recurring chaos shared by global and per-player runs. */
    private static void pulse(ServerLevel level, ServerPlayer target, int age, long now) {
        RandomSource random = level.getRandom();
        forceSky(level, target, age);
        // Meteors fall every 30 ticks, lightning strikes every 4, and dust devils and fire whirls
        // are considered every 100. Each spawner counts only entities within the given range of
        // the target.
        if (now % 30 == 0) {
            meteor(level, target, random);
        }
        if (now % 100 == 0
                && level.getEntitiesOfClass(DustDevilEntity.class,
                    target.getBoundingBox().inflate(96)).size() < MAX_DUST_DEVILS) {
            BlockPos ground = around(level, target, random, 10.0, 40.0);
            // Devils are created only at positions that are already entity-ticking.
            DustDevilEntity devil = ground == null || !level.isPositionEntityTicking(ground)
                ? null
                : FrontEntities.DUST_DEVIL.get().create(level, EntitySpawnReason.EVENT);
            if (devil != null) {
                devil.setPos(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5);
                level.addFreshEntity(devil);
            }
        }
        if (now % 4 == 0) {
            BlockPos strike = around(level, target, random, 8.0, 72.0);
            if (strike != null) {
                LightningManager.strike(level, strike);
            }
        }
        if (now % 100 == 0) {
            if (level.getEntitiesOfClass(FireWhirlEntity.class,
                    target.getBoundingBox().inflate(128)).size() < MAX_FIRE_WHIRLS) {
                BlockPos ground = around(level, target, random, 12.0, 48.0);
                if (ground != null) {
                    LightningManager.spawnFireWhirl(level, ground, 1.0F);
                }
            }
        }
    }

    /** Holds the 3×3 atmosphere cells around the player in the phase's precipitation. */
    private static void forceSky(ServerLevel level, ServerPlayer target, int age) {
        if (!AtmosphereManager.isSimulated(level)) {
            return;
        }
        // For example, age 650 gives 650 / 300 = 2, which is FREEZING_RAIN. The order is hail,
        // rain, freezing rain, snow.
        PrecipType desired = SKY[(age / SKY_PHASE_TICKS) % SKY.length];
        AtmosphereData data = AtmosphereManager.data(level);
        int size = data.cellSize();
        // floorDiv keeps negative block coordinates in the correct cell.
        int cx = Math.floorDiv(target.getBlockX(), size);
        int cz = Math.floorDiv(target.getBlockZ(), size);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                AtmosCell cell = data.getCell(AtmosCell.key(cx + dx, cz + dz));
                // Cells that don't exist are skipped, never created.
                if (cell == null) {
                    continue;
                }
                cell.precip = desired;
                cell.precipIntensity = 1f;
                cell.cloudCover = 100f;
                cell.humidity = 96f;
                switch (desired) {
                    case SNOW -> {
                        // Min keeps a cell that is already colder from being warmed.
                        cell.temperature = Math.min(cell.temperature, -6f);
                        cell.tempAloft = cell.temperature - 6f;
                    }
                    case FREEZING_RAIN -> {
                        cell.temperature = Math.min(cell.temperature, -2f);
                        cell.tempAloft = 3f;
                    }
                    // Rain holds rainfall at no less than 2.5 times the flood threshold.
                    case RAIN -> cell.rainfall = Math.max(cell.rainfall,
                        (float) (FrontConfig.COMMON.floodThreshold.get() * 2.5));
                    default -> {
                    }
                }
            }
        }
        WeatherSync.refresh(target);
    }

    private static void meteor(ServerLevel level, ServerPlayer target, RandomSource random) {
        BlockPos impact = around(level, target, random, 30.0, 150.0);
        if (impact == null) {
            return;
        }
        int radius = random.nextFloat() < 0.30f
            ? 3 + random.nextInt(4)   // 30%: radius 3-6
            : 8 + random.nextInt(17);  // 70%: radius 8-24
        // The heightmap position is the first free block above the surface, so below() aims at the
        // surface block itself.
        MeteorManager.launch(level, target, impact.below(), radius);
    }

    /**
     * Picks a random bearing and a distance uniform in [min, max) around the player. Because
     * distance rather than area is uniform, points crowd toward the inner radius. Returns null
     * when the column or a neighbouring edge chunk isn't loaded; otherwise returns the top
     * motion-blocking surface position.
     */
    private static BlockPos around(ServerLevel level, ServerPlayer target, RandomSource random,
                                   double min, double max) {
        double angle = random.nextDouble() * Math.PI * 2.0;
        double distance = min + random.nextDouble() * (max - min);
        int x = Mth.floor(target.getX() + Math.cos(angle) * distance);
        int z = Mth.floor(target.getZ() + Math.sin(angle) * distance);
        // Checked first so the heightmap lookup only reads chunks that are already loaded.
        if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) {
            return null;
        }
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z));
    }
}
