package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.StormType;
import com.torlaria.atmosphere.Typhoon;
import com.torlaria.entity.PhenomenonEntity;
import com.torlaria.registry.FrontSounds;
import com.torlaria.registry.FrontTags;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.util.FrontAudio;
import com.torlaria.util.FrontLevels;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Server half of typhoons. The storms are {@link StormRecord}s of type cyclone; this class applies
 *  their effects near players: wind pushes entities, strong storms strip leaves and topple exposed
 *  logs, the strongest raise a storm surge on the coast, and entering the eye is announced. */
public final class TyphoonManager {

    /** Hard cap on falling blocks started per storm tick (across all players). */
    private static final int FALLS_PER_TICK = 2;
    /** Blocks the storm surge may fill per surge call. */
    private static final int SURGE_PER_TICK = 96;

    /** dim -> storm -> players currently in its eye. */
    private static final Map<ResourceKey<Level>, Map<Integer, Set<UUID>>> IN_EYE = new HashMap<>();
    /** Entities already pushed by the storm being ticked, so overlapping player boxes push once. */
    private static final Set<UUID> BLOWN = new HashSet<>();

    private TyphoonManager() {
    }

    /** Drop the per-storm presence sets. */
    public static void clear() {
        IN_EYE.clear();
    }

    public static void tick(ServerLevel level) {
        if (!AtmosphereManager.isSimulated(level)) return;
        AtmosphereData data = AtmosphereManager.data(level);
        for (StormRecord storm : data.storms()) {
            if (storm.type != StormType.CYCLONE) continue;
            if (storm.intensity < 0.05f) continue;                   // skip decayed
            tickStorm(level, data, storm);
        }
    }

    private static void tickStorm(ServerLevel level, AtmosphereData data, StormRecord storm) {
        BLOWN.clear();
        int category = storm.category();
        // Strength relative to peak. The 0.05 floor guards against a zero peak. For example,
        // intensity 0.4 with peak 0.8 gives 0.5.
        float strength = storm.intensity / Math.max(0.05f, storm.peakIntensity);
        // Category 3 gives 0.030 + 0.066 = 0.096.
        double push = 0.030 + 0.022 * category;                      // blocks/tick at full strength
        push *= FrontConfig.COMMON.typhoonWindStrength.get() * strength;

        RandomSource random = level.getRandom();
        boolean damage = FrontConfig.COMMON.stormBlockDamageEnabled.get();
        // Shared by all players in this storm tick, so FALLS_PER_TICK caps the whole storm.
        int falls = 0;

        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - storm.x;
            double dz = player.getZ() - storm.z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Players outside the radius skip eye tracking too, so their eye entry stays until
            // they are next seen past the eyewall margin.
            if (dist > storm.radius) continue;

            float wind = Typhoon.windAt(category, dist, storm.radius) * strength;
            eyeMessages(level, storm, player, category, dist);

            if (level.getGameTime() % 40 == 0 && wind > 0.1f) {
                FrontAudio.play(player, FrontSounds.TYPHOON_WIND, SoundSource.WEATHER,
                        0.40f + wind, 0.6f + wind * 0.2f);
            }

            blow(level, storm, player, push, category);

            if (!damage) continue;

            // Block damage: more attempts at higher wind and category, each more likely where the local wind is stronger.
            int attempts = (int) (wind * category * 3);
            for (int i = 0; i < attempts; i++) {
                // A random column within ±40 blocks of the player on each axis.
                int x = Mth.floor(player.getX() + (random.nextDouble() - 0.5) * 80);
                int z = Mth.floor(player.getZ() + (random.nextDouble() - 0.5) * 80);
                if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
                double local = Typhoon.windAt(category,
                        Math.sqrt((x - storm.x) * (x - storm.x) + (z - storm.z) * (z - storm.z)),
                        storm.radius) * strength;
                // Local wind of 1 or more always passes.
                if (random.nextDouble() > local) continue;              // weaker wind damages less

                // below() because the heightmap gives the first free Y above the top block.
                BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING,
                        new BlockPos(x, 0, z)).below();
                BlockState state = level.getBlockState(top);
                // Blocks with block entities and unbreakable blocks (negative destroy speed) are
                // never touched.
                if (state.hasBlockEntity() || state.getDestroySpeed(level, top) < 0) continue;

                if (state.is(BlockTags.LEAVES) || state.is(FrontTags.Blocks.STORM_FRAGILE)) {
                    level.destroyBlock(top, false);                      // stripped, no drops
                } else if (category >= 4 && local > 0.6 && falls < FALLS_PER_TICK
                        && state.is(BlockTags.LOGS) && exposed(level, top)
                        && level.isPositionEntityTicking(top)) {
                    // Exposed surface logs are turned into falling blocks without item drops.
                    FallingBlockEntity.fall(level, top, state).dropItem = false;
                    falls++;
                }
            }

            // Storm surge: strong cyclones flood low coastal ground near players close to the center.
            if (category >= 3 && dist < storm.radius * 0.6) surge(level, data, player, category);
        }
    }

    /** Every other tick, pushes entities around the player that can see the sky along the storm's
     *  rotation with a slight pull toward its center. Creative and flying players are skipped;
     *  grounded entities are pushed less. */
    private static void blow(ServerLevel level, StormRecord s, ServerPlayer p, double push, int cat) {
        // Every other tick only, so the effective push rate is half of push per tick.
        if (level.getGameTime() % 2 != 0) return;
        AABB box = p.getBoundingBox().inflate(24);
        for (Entity e : level.getEntities((Entity) null, box,
                x -> !(x instanceof PhenomenonEntity) && !x.isSpectator())) {
            if (!BLOWN.add(e.getUUID())) continue;
            if (e instanceof Player pl && (pl.isCreative() || pl.getAbilities().flying)) continue;
            if (!level.canSeeSky(e.blockPosition().above())) continue;
            double dx = e.getX() - s.x, dz = e.getZ() - s.z;
            // The floor of 1 avoids dividing by zero at the exact center.
            double dist = Math.max(1, Math.sqrt(dx * dx + dz * dz));
            float wind = Typhoon.windAt(cat, dist, s.radius);
            if (wind < 0.15f) continue;

            // (dz, -dx) is perpendicular to the radius. The inward part adds 0.30 of a unit vector
            // toward the center.
            double tx = dz / dist, tz = -dx / dist;                 // tangential (cyclonic rotation)
            double ix = -dx / dist * 0.30, iz = -dz / dist * 0.30;  // inward pull
            double k = push * wind;
            if (e.onGround()) k *= 0.6;
            e.push((tx + ix) * k, 0D, (tz + iz) * k);
            // Marks the velocity change so it is sent to the client.
            e.hurtMarked = true;
            if (e instanceof ServerPlayer sp) sp.connection.resetFlyingTicks();  // no fly-kick
        }
    }

    /** Announce entering the eye to the player once; leaving well past the eyewall resets it. */
    private static void eyeMessages(ServerLevel level, StormRecord s, ServerPlayer p, int cat, double dist) {
        Set<UUID> inside = IN_EYE.computeIfAbsent(level.dimension(), k -> new HashMap<>())
                .computeIfAbsent(s.id, k -> new HashSet<>());
        if (Typhoon.inEye(cat, dist)) {
            // add() is false when already present, so the message and award come once per entry.
            if (inside.add(p.getUUID())) {
                p.sendOverlayMessage(Component.translatable("torlaria.typhoon.eye", s.displayName()));
                if (cat >= 4) FrontAdvancements.award(p, FrontAdvancements.EYE_OF_THE_STORM);
            }
        } else if (dist > Typhoon.wallRadius(cat) * 1.2) {
            inside.remove(p.getUUID());
        }
    }

    /** A block worth toppling has open sides, not just an open top. */
    private static boolean exposed(ServerLevel level, BlockPos pos) {
        int open = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(pos.relative(d)).isAir()) open++;
        }
        // Needs at least 2 of the 4 horizontal neighbours to be air.
        return open >= 2;
    }

    private static void surge(ServerLevel level, AtmosphereData data, ServerPlayer player, int category) {
        int sea = level.getSeaLevel();
        // Category 3 floods up to sea + 1, category 5 up to sea + 3.
        int top = sea + category - 2;
        int cellSize = data.cellSize();
        // 400 ticks is 20 s at 20 ticks per second.
        long until = level.getGameTime() + 400;       // ~20 s hold on the flooded cell
        RandomSource random = level.getRandom();
        int budget = SURGE_PER_TICK;

        // At most 24 sampled columns and 96 placed blocks per call.
        for (int i = 0; i < 24 && budget > 0; i++) {
            int x = Mth.floor(player.getX() + (random.nextDouble() - 0.5) * 96);
            int z = Mth.floor(player.getZ() + (random.nextDouble() - 0.5) * 96);
            if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Only columns whose surface lies between sea level and the surge top, beside sea.
            if (ground < sea || ground > top || !nearSea(level, x, z, sea)) continue;
            long cellKey = AtmosCell.key(Math.floorDiv(x, cellSize), Math.floorDiv(z, cellSize));
            // Each placed block costs one from the budget; a column stops at its first block that
            // cannot be filled.
            for (int y = ground; y <= top && budget > 0; y++, budget--) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level.getBlockState(pos);
                // Air is always filled. Other blocks only if replaceable, fluid-free and without a
                // block entity.
                if (!state.isAir() && !(state.canBeReplaced() && state.getFluidState().isEmpty()
                        && !state.hasBlockEntity())) break;
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
                // Placed water is recorded per cell, and the cell's hold is extended for every
                // block.
                data.floodWater(cellKey).add(pos.asLong());
                // Keep the cell's flood from draining until the hold expires.
                TsunamiManager.hold(level, cellKey, until);
            }
        }
        data.setDirty();
    }

    /** True when the column is coastal: a neighbour shows sea here. */
    private static boolean nearSea(ServerLevel level, int x, int z, int sea) {
        // Eight probes about four blocks out: the four axes and the four diagonals.
        int[][] around = {{4,0},{-4,0},{0,4},{0,-4},{3,3},{-3,-3},{3,-3},{-3,3}};
        for (int[] o : around) {
            // Unloaded neighbours are skipped rather than loaded.
            if (!FrontLevels.loaded(level, new BlockPos(x + o[0], 0, z + o[1]))) continue;
            int floor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x + o[0], z + o[1]);
            int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, x + o[0], z + o[1]);
            // The neighbour counts as sea when its floor is at least 2 below sea level and its
            // surface reaches sea level.
            if (floor < sea - 1 && surface >= sea) return true;
        }
        return false;
    }

    /** Create a cyclone storm record at the given position. */
    public static StormRecord spawn(ServerLevel level, Vec3 at, int category, String name) {
        AtmosphereData data = AtmosphereManager.data(level);
        int size = data.cellSize();
        StormType type = StormType.CYCLONE;
        StormRecord record = new StormRecord(data.allocateId(), type, at.x, at.z,
                StormRecord.peakForCategory(category), type.baseLifetimeTicks(),
                type.radiusCells() * size);
        // A null name is stored as an empty string.
        record.name = name == null ? "" : name;
        // Start part-way through its life so it has strength immediately.
        record.ageTicks = record.lifetimeTicks / 5;
        // Intensity is taken from the curve at the advanced age.
        record.intensity = record.curve();
        data.storms().add(record);
        data.setDirty();
        return record;
    }
}
