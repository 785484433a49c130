package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.entity.TsunamiEntity;
import com.torlaria.registry.FrontEntities;
import com.torlaria.util.FrontLevels;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/** Server half of tsunamis. Handles directional selection: samples rays from a start point and picks
 *  the direction with the most deep-ocean samples, preferring the one that reaches farthest. */
public final class TsunamiManager {

    /** How often (ticks) a check is made for each player. */
    private static final int CHECK_INTERVAL = 1200;

    /** Distances (blocks) from the start at which each ray is probed for ocean. */
    private static final int[] SAMPLE_DISTANCES = {64, 96, 128, 160, 192};

    /** Number of evenly spaced directions to test. */
    private static final int DIRECTIONS = 16;

    /**
     * One wave per dimension: the UUID of the live wave. active() drops the entry once that entity
     * is gone or dead.
     */
    private static final Map<ResourceKey<Level>, UUID> ACTIVE = new HashMap<>();

    /** dim -> cell key -> game time until which the cell's flood is held. */
    private static final Map<ResourceKey<Level>, Long2LongOpenHashMap> HOLDS = new HashMap<>();

    private TsunamiManager() {
    }

    public static void clear() {
        ACTIVE.clear();
        HOLDS.clear();
    }

    /** Hold a cell until the given game time; an existing later hold is kept. */
    public static void hold(ServerLevel level, long cellKey, long until) {
        Long2LongOpenHashMap holds = HOLDS.computeIfAbsent(level.dimension(), k -> new Long2LongOpenHashMap());
        // A missing key reads as 0, so any positive time creates the hold. An earlier time never
        // shortens an existing hold.
        if (holds.get(cellKey) < until) holds.put(cellKey, until);
    }

    /** True while the cell's hold has not expired; expired holds are dropped. */
    public static boolean isHeld(ServerLevel level, long cellKey) {
        Long2LongOpenHashMap holds = HOLDS.get(level.dimension());
        if (holds == null) return false;
        long until = holds.get(cellKey);
        // 0 is what a missing key returns, so it means no hold.
        if (until == 0L) return false;
        // Expired holds are pruned only when they are queried here.
        if (until <= level.getGameTime()) {
            holds.remove(cellKey);
            return false;
        }
        return true;
    }

    public static void tick(ServerLevel level) {
        if (!FrontConfig.COMMON.tsunamisEnabled.get()) return;
        // Runs once every 1200 ticks, and only while no wave is alive in this dimension.
        if (level.getGameTime() % CHECK_INTERVAL != 0) return;
        if (active(level)) return;

        // Convert chance-per-day to a per-check probability.
        double chancePerCheck = FrontConfig.COMMON.tsunamiChancePerDay.get()
                * CHECK_INTERVAL / 24000.0
                * FrontApi.frequency(level, DisasterKind.TSUNAMI);
        RandomSource random = level.getRandom();

        // Each non-spectator player rolls separately. For example, 0.5 per day gives 0.5 * 1200 /
        // 24000 = 0.025 per check, before frequency.
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            if (random.nextDouble() >= chancePerCheck) continue;

            int max = FrontConfig.COMMON.tsunamiMaxHeight.get();
            // pow(r, 1.5) skews toward low waves. With max 20 and r = 0.5, the height is 4 + 16 *
            // 0.354 ≈ 9.7, giving a range of [4, max).
            float height = 4 + (float) ((max - 4) * Math.pow(random.nextDouble(), 1.5));
            // Scale by strength, then clamp to [4, maxHeight*1.5]
            height = Mth.clamp(height * FrontApi.strength(level, DisasterKind.TSUNAMI),
                    4f, max * 1.5f);

            // The height is rolled before this check, so a refused start still uses the random
            // draws.
            if (!FrontApi.naturalStart(level, DisasterKind.TSUNAMI, player.blockPosition())) continue;

            // If the launch fails, try the next player.
            if (launchToward(level, player.blockPosition(), height) != null) return;
        }
    }

    public static boolean active(ServerLevel level) {
        UUID id = ACTIVE.get(level.dimension());
        if (id == null) return false;
        Entity entity = level.getEntity(id);
        if (entity == null || !entity.isAlive()) {
            ACTIVE.remove(level.dimension());
            return false;
        }
        return true;
    }

    /** Direction-selection algorithm — returns the wave if it spawned, null if no direction has
     *  enough open ocean or the entity could not be created. */
    public static TsunamiEntity launchToward(ServerLevel level, BlockPos target, float height) {
        int sea = level.getSeaLevel();
        // bestScore starts at 0, so a ray with no deep samples is never picked. Ties go to the ray
        // whose deep sample lies farther out.
        int bestDir = -1, bestScore = 0, bestFar = 0;
        for (int d = 0; d < DIRECTIONS; d++) {
            double angle = d * Math.PI * 2 / DIRECTIONS;
            double dx = Math.cos(angle), dz = Math.sin(angle);
            int score = 0, far = 0;
            for (int dist : SAMPLE_DISTANCES) {
                int x = Mth.floor(target.getX() + dx * dist),
                    z = Mth.floor(target.getZ() + dz * dist);
                // An unloaded sample ends the ray, so no farther distance on it is counted.
                if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) break;
                // Deep means the floor is at least 5 below sea level and nothing stands more than
                // one block above it.
                boolean deep = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) < sea - 4
                        && level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) <= sea + 1;
                if (deep) { score++; far = dist; }
            }
            if (score > bestScore || (score == bestScore && far > bestFar)) {
                bestScore = score; bestDir = d; bestFar = far;
            }
        }
        // Needs at least 3 of the 5 samples deep and the farthest deep one at 128 blocks or more.
        if (bestDir < 0 || bestScore < 3 || bestFar < 128) return null;

        double angle = bestDir * Math.PI * 2 / DIRECTIONS;
        double dx = Math.cos(angle), dz = Math.sin(angle);
        TsunamiEntity wave = FrontEntities.TSUNAMI.get().create(level, EntitySpawnReason.EVENT);
        if (wave == null) return null;
        // The wave starts at the farthest deep sample, at sea level.
        wave.setPos(target.getX() + dx * bestFar, sea, target.getZ() + dz * bestFar);
        // The direction is negated so the wave travels back toward the target.
        wave.setup(-dx, -dz, height);
        level.addFreshEntity(wave);
        ACTIVE.put(level.dimension(), wave.getUUID());
        return wave;
    }
}
