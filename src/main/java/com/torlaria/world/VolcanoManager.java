/*
 * Runs volcanoes for each dimension: discovering calderas, counting down to natural eruptions,
 * detecting offerings, driving running eruptions, cooling their lava and growing queued cones.
 * tick must be called every game tick for each ServerLevel, and everything else hangs off it.
 * Calderas, their countdowns and the lava-cooling queue live in the level's VolcanoData, which is
 * marked dirty for saving. Running eruptions, offering cooldowns, already-counted offerings and
 * pending builds live in static maps keyed by dimension and then by the caldera centre packed with
 * BlockPos.asLong, and clear empties only these.
 */
package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.entity.LavaBombEntity;
import com.torlaria.entity.PhenomenonEntity;
import com.torlaria.network.VolcanoPayload;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontSounds;
import com.torlaria.registry.FrontStructures;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.util.FrontAudio;
import com.torlaria.util.FrontLevels;
import com.torlaria.worldgen.VolcanoPiece;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Volcanoes: caldera discovery, offerings, and eruptions.
 *
 * A caldera is registered once a player comes near a VolcanoPiece. An eruption is
 * triggered by something swallowed by or placed into the crater, or by the natural
 * timer. During an eruption lava bombs are thrown, lava flows run downhill, and
 * tremors plus occasional lightning follow.
 */
public final class VolcanoManager {

    private VolcanoManager() {
    }

    /**
     * Horizontal distance from a caldera centre beyond which tick skips that volcano, so neither
     * its countdown nor its offerings advance.
     */
    private static final double NEARBY = 256.0;
    /**
     * For the first 200 ticks of an eruption only smoke and low lava particles appear; bombs start
     * at this age and flows 40 ticks later.
     */
    private static final int WARNING_TICKS = 200; // visible building pressure before it blows
    /**
     * Once age passes DURATION minus this (2000 ticks), particles thin out, bombs drop to one
     * every fifth tick, and flows, blasts and lightning stop.
     */
    private static final int WANE_TICKS = 400; // ...and it trails off instead of stopping dead
    /**
     * Eruption.tick returns false once its age reaches this, and tick then removes the eruption.
     */
    private static final int DURATION = 2400; // 2 minutes of active eruption
    /**
     * Compared against the live bomb count within 220 blocks of the vent, recounted every 10
     * ticks.
     */
    private static final int MAX_BOMBS = 80; // cap
    /**
     * After an eruption ends, offering refuses new offerings for this many ticks; the natural
     * countdown does not read COOLDOWNS.
     */
    private static final int COOLDOWN = 1200;
    /**
     * Each advance call adds one to a flow's length; at this value the flow pools and stops.
     */
    private static final int FLOW_MAX_LENGTH = 180; // cap

    /**
     * Running eruptions per dimension, keyed by caldera centre; held only in memory, so a restart
     * or clear drops them.
     */
    private static final Map<ResourceKey<Level>, Map<Long, Eruption>> ERUPTIONS = new HashMap<>();
    /**
     * Game time until which offerings at a given centre are ignored.
     */
    private static final Map<ResourceKey<Level>, Map<Long, Long>> COOLDOWNS = new HashMap<>();
    /** Offered entities that already did their job — one offering, one eruption chance. */
    private static final Map<ResourceKey<Level>, Map<Long, Set<UUID>>> OFFERED = new HashMap<>();
    /** Volcanoes still being grown column by column. Not saved:
     * the list only exists while the server runs. */
    private static final Map<ResourceKey<Level>, List<Builder>> BUILDERS = new HashMap<>();

    /**
     * Empties only the in-memory maps; calderas, countdowns and the cooling queue in VolcanoData
     * are untouched.
     */
    public static void clear() {
        ERUPTIONS.clear();
        COOLDOWNS.clear();
        OFFERED.clear();
        BUILDERS.clear();
    }

    /**
     * Returns the level's stored VolcanoData, creating it on first use; every other method reaches
     * caldera state through here.
     */
    public static VolcanoData data(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(VolcanoData.TYPE);
    }

    /**
     * Config hours times 72000 ticks per hour (20 ticks a second), scaled by a random factor from
     * 0.7 to 1.3. For example, 2 hours gives 144000 base ticks, so a result between 100800 and
     * 187200.
     */
    private static long intervalTicks(RandomSource random) {
        double hours = FrontConfig.COMMON.volcanoEruptionIntervalHours.get();
        return (long) (hours * 72000.0 * (0.7 + random.nextDouble() * 0.6));
    }

    /** Registers a caldera (idempotent). */
    public static VolcanoData.Volcano register(ServerLevel level, BlockPos centre, long seed) {
        // Lookup is by centre only, so registering the same centre again returns the existing
        // entry and ignores the new seed.
        VolcanoData data = data(level);
        VolcanoData.Volcano known = data.find(centre);
        if (known != null) {
            return known;
        }
        VolcanoData.Volcano volcano =
                new VolcanoData.Volcano(centre, seed, intervalTicks(level.getRandom()));
        data.volcanoes().add(volcano);
        data.setDirty();
        return volcano;
    }

    /**
     * Compares squared horizontal distances; starting bestDist at range squared means only
     * volcanoes strictly inside range count, and null comes back if there are none.
     */
    public static VolcanoData.Volcano nearest(ServerLevel level, Vec3 pos, double range) {
        VolcanoData.Volcano best = null;
        double bestDist = range * range;
        for (VolcanoData.Volcano volcano : data(level).volcanoes()) {
            double dx = volcano.centre.getX() - pos.x;
            double dz = volcano.centre.getZ() - pos.z;
            double d = dx * dx + dz * dz;
            if (d < bestDist) {
                bestDist = d;
                best = volcano;
            }
        }
        return best;
    }

    /**
     * An eruption is identified by the packed centre position, so at most one can run per caldera.
     */
    public static boolean erupting(ServerLevel level, VolcanoData.Volcano volcano) {
        Map<Long, Eruption> map = ERUPTIONS.get(level.dimension());
        return map != null && map.containsKey(volcano.centre.asLong());
    }

    /**
     * Order each tick: builders, discovery, per-volcano countdown and offerings, then either
     * advancing running eruptions or cooling lava.
     */
    public static void tick(ServerLevel level) {
        long now = level.getGameTime();

        // Growing continues whether or not anything else about volcanoes is on: an
        // unfinished cone in your world is not a feature toggle's problem.
        tickBuilders(level);

        // The switch stops eruptions starting; running eruptions and cooling still tick below.
        boolean enabled = FrontConfig.COMMON.volcanoesEnabled.get();

        // Discovery scans structures only every 100 ticks and only while volcanoes are enabled.
        if (enabled && now % 100L == 0L) {
            discover(level);
        }

        VolcanoData data = data(level);
        for (VolcanoData.Volcano volcano : data.volcanoes()) {
            // Double.MAX_VALUE comes back when the level has no players, so nothing counts down in
            // an empty level.
            double near = nearestPlayer(level, volcano);
            if (!enabled || near > NEARBY) {
                continue;
            }
            // Every 20 ticks the countdown drops by 20 scaled by the frequency and rounded. For
            // example, a frequency of 0.5 removes 10 ticks per check.
            if (now % 20L == 0L && !erupting(level, volcano)) {
                volcano.untilEruption -= Math.round(20.0f * FrontApi.frequency(level,
                        DisasterKind.VOLCANO));
                data.setDirty();
                // If naturalStart refuses, untilEruption stays at or below zero and keeps falling,
                // so the start is retried every 20 ticks.
                if (volcano.untilEruption <= 0L
                        && FrontApi.naturalStart(level, DisasterKind.VOLCANO, volcano.centre)) {
                    erupt(level, volcano, null);
                }
            }
            // Offerings are only scanned within 160 blocks, which is closer than the 256 needed
            // for the countdown.
            if (near < 160.0 && !erupting(level, volcano)) {
                checkOfferings(level, volcano);
            }
        }

        Map<Long, Eruption> eruptions = ERUPTIONS.get(level.dimension());
        if (eruptions != null && !eruptions.isEmpty()) {
            // Finished keys are collected first and removed after the loop, because removing
            // entries while iterating the entrySet would throw.
            List<Long> finished = new ArrayList<>();
            for (Map.Entry<Long, Eruption> e : eruptions.entrySet()) {
                if (!e.getValue().tick(level)) {
                    finished.add(e.getKey());
                }
            }
            for (Long key : finished) {
                eruptions.remove(key);
                FrontApi.ended(level, DisasterKind.VOLCANO, BlockPos.of(key));
                // Starts the offering cooldown for this caldera.
                COOLDOWNS.computeIfAbsent(level.dimension(), k -> new HashMap<>())
                        .put(key, now + COOLDOWN);
                // Lava cooling starts 30 s after the eruption ends, and slowly,
                // so flows cool rather than vanish.
                data.setCoolFrom(now + 600L);
            }
        } else {
            // Cooling runs only while no eruption is active in this dimension, and only after the
            // coolFrom time set when an eruption ends.
            cool(level, data);
        }
    }

    /**
     * Horizontal distance only, so height differences are ignored.
     */
    private static double nearestPlayer(ServerLevel level, VolcanoData.Volcano volcano) {
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - volcano.centre.getX();
            double dz = player.getZ() - volcano.centre.getZ();
            best = Math.min(best, Math.sqrt(dx * dx + dz * dz));
        }
        return best;
    }

    /** Reads loaded structure starts around players — never forces worldgen. */
    private static void discover(ServerLevel level) {
        // Samples each player's own column and the columns 96 blocks away in the four cardinal
        // directions.
        int[][] offsets = {
                {0, 0}, {96, 0}, {-96, 0}, {0, 96}, {0, -96}
        };
        for (ServerPlayer player : level.players()) {
            for (int[] o : offsets) {
                BlockPos pos =
                        BlockPos.containing(player.getX() + o[0], player.getY(), player.getZ() + o[1]);
                // Unloaded positions are skipped, so structure lookup never forces chunk
                // generation.
                if (!FrontLevels.loaded(level, pos)) {
                    continue;
                }
                StructureStart start = level.structureManager().getStructureWithPieceAt(pos,
                        holder -> holder.is(FrontStructures.VOLCANO_STRUCTURE));
                // An invalid start means no volcano structure has a piece at this position.
                if (!start.isValid()) {
                    continue;
                }
                for (StructurePiece piece : start.getPieces()) {
                    // Each VolcanoPiece is registered; because register is idempotent, repeat
                    // sightings cost only a lookup.
                    if (piece instanceof VolcanoPiece volcano) {
                        register(level, volcano.centre(), volcano.seed());
                    }
                }
            }
        }
    }

    /**
     * Square box CRATER_RADIUS around the centre, from lakeY-4 to lakeY+3; the +1 on the upper x
     * and z edges takes in the whole last block. For example, radius 10 and centre x 100 give x
     * from 90 to 111.
     */
    private static AABB crater(VolcanoData.Volcano volcano) {
        int r = VolcanoShape.CRATER_RADIUS;
        int lake = volcano.lakeY();
        return new AABB(volcano.centre.getX() - r, lake - 4, volcano.centre.getZ() - r,
                volcano.centre.getX() + r + 1, lake + 3, volcano.centre.getZ() + r + 1);
    }

    /**
     * Entities in the crater box count only on lava contact: standing in lava, a falling block at
     * or below lakeY+1.5, or a burning entity at or below lakeY+1.
     */
    private static void checkOfferings(ServerLevel level, VolcanoData.Volcano volcano) {
        int lake = volcano.lakeY();
        List<Entity> inside = level.getEntities((Entity) null, crater(volcano),
                e -> !(e instanceof PhenomenonEntity) && !e.isSpectator());
        for (Entity entity : inside) {
            boolean lavaContact = entity.isInLava()
                    || (entity instanceof FallingBlockEntity && entity.getY() <= lake + 1.5)
                    || (entity.isOnFire() && entity.getY() <= lake + 1.0);
            if (!lavaContact) {
                continue;
            }
            // Each entity UUID counts once per caldera, so an item bobbing in lava for many ticks
            // is a single offering.
            Set<UUID> seen = OFFERED.computeIfAbsent(level.dimension(), k -> new HashMap<>())
                    .computeIfAbsent(volcano.centre.asLong(), k -> new HashSet<>());
            if (!seen.add(entity.getUUID())) {
                continue;
            }
            // Past 512 entries the set is emptied, after which earlier entities could count again.
            if (seen.size() > 512) {
                seen.clear();
            }
            // Credit goes to the player itself, to the item's owner if that is a player, or else
            // to the nearest player within 48 blocks, which may be null.
            Player credit = entity instanceof Player p ? p
                    : entity instanceof ItemEntity item && item.getOwner() instanceof Player owner
                            ? owner : level.getNearestPlayer(entity, 48.0);
            offering(level, volcano, credit);
        }
    }

    /** A valid offering: a chance (not certainty) of eruption. */
    public static void offering(ServerLevel level, VolcanoData.Volcano volcano, Player credit) {
        // Ignored while this caldera erupts or is cooling down; otherwise the impact sound plays
        // whether or not the roll succeeds.
        if (erupting(level, volcano)) {
            return;
        }
        Long cooldown = COOLDOWNS.getOrDefault(level.dimension(), Map.of())
                .get(volcano.centre.asLong());
        if (cooldown != null && cooldown > level.getGameTime()) {
            return;
        }
        level.playSound(null,
                BlockPos.containing(volcano.centre.getX(), volcano.lakeY(), volcano.centre.getZ()),
                FrontSounds.LAVA_BOMB_IMPACT.get(), SoundSource.BLOCKS, 2.0f, 0.6f);
        // Both the config chance roll and naturalStart must pass; the advancement is only given
        // when an eruption follows and the credited player is a ServerPlayer.
        if (level.getRandom().nextDouble() < FrontConfig.COMMON.volcanoTriggerChance.get()
                && FrontApi.naturalStart(level, DisasterKind.VOLCANO, volcano.centre)) {
            if (credit instanceof ServerPlayer player) {
                FrontAdvancements.award(player, FrontAdvancements.OFFERING);
            }
            erupt(level, volcano, credit);
        }
    }

    /** Something was placed inside a caldera. */
    public static void blockPlaced(ServerLevel level, BlockPos pos, Player placer) {
        // Tests the block centre against each crater box and at or below lakeY+1; only the first
        // matching caldera receives the offering.
        for (VolcanoData.Volcano volcano : data(level).volcanoes()) {
            if (crater(volcano).contains(Vec3.atCenterOf(pos))
                    && pos.getY() <= volcano.lakeY() + 1) {
                offering(level, volcano, placer);
                return;
            }
        }
    }

    /**
     * Does nothing if this caldera already erupts; otherwise registers the eruption with a fresh
     * seed, resets the natural countdown, starts an earthquake at the centre and alerts players
     * within 400 blocks in 3D distance.
     */
    public static void erupt(ServerLevel level, VolcanoData.Volcano volcano, Player cause) {
        Map<Long, Eruption> map =
                ERUPTIONS.computeIfAbsent(level.dimension(), k -> new HashMap<>());
        if (map.containsKey(volcano.centre.asLong())) {
            return;
        }
        map.put(volcano.centre.asLong(),
                new Eruption(volcano, level.getGameTime(), level.getRandom().nextLong()));
        volcano.untilEruption = intervalTicks(level.getRandom());
        data(level).setDirty();
        EarthquakeManager.start(level, volcano.centre, 5.4f, false);
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(Vec3.atCenterOf(volcano.centre)) < 400.0 * 400.0) {
                player.sendOverlayMessage(Component.translatable("torlaria.volcano.erupting"));
            }
        }
    }

    /** Remembers a placed lava block so it cools later. */
    public static void trackLava(ServerLevel level, BlockPos pos) {
        // Appends without checking for duplicates; cool later rechecks the block, so a repeated
        // position costs only time.
        data(level).cooling().add(pos.asLong());
    }

    /** Slowly turns placed lava into rock. */
    private static void cool(ServerLevel level, VolcanoData data) {
        // Returns early while the queue is empty or before coolFrom, so flows stay liquid for a
        // while after an eruption.
        LongArrayList cooling = data.cooling();
        if (cooling.isEmpty() || level.getGameTime() < data.coolFrom()) {
            return;
        }
        RandomSource random = level.getRandom();
        // At most 300 positions a call. For example, a queue of 1000 needs four passes, the last
        // one handling 100.
        int batch = Math.min(cooling.size(), 300);
        LongArrayList deferred = new LongArrayList();
        for (int i = 0; i < batch; i++) {
            // Taken from the end of the list, so each removal is O(1). At most 300 positions are
            // handled a tick. A position in an unloaded chunk is re-queued at the front.
            BlockPos centre = BlockPos.of(cooling.removeLong(cooling.size() - 1));
            if (!FrontLevels.loaded(level, centre)) {
                deferred.add(centre.asLong());
                continue;
            }
            // Every lava block in the 3x3x3 cube around a tracked position turns to rock,
            // including lava that was not placed by a flow.
            for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-1, -1, -1),
                    centre.offset(1, 1, 1))) {
                if (level.getBlockState(pos).is(Blocks.LAVA)) {
                    level.setBlock(pos.immutable(), cooledRock(random), 3);
                }
            }
        }
        // Deferred positions go back at the front, and removal takes from the end, so they are
        // retried only after the rest of the queue.
        cooling.addAll(0, deferred);
        data.setDirty();
    }

    /**
     * One float picks the rock: below 0.55 basalt (55%), then blackstone (25%), obsidian (12%),
     * and magma block for the remaining 8%.
     */
    private static BlockState cooledRock(RandomSource random) {
        float r = random.nextFloat();
        if (r < 0.55f) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (r < 0.8f) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (r < 0.92f) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        return Blocks.MAGMA_BLOCK.defaultBlockState();
    }

    /**
     * One running eruption; its own RandomSource, seeded at creation, supplies every bomb, flow
     * and lightning choice.
     */
    private static final class Eruption {
        final VolcanoData.Volcano volcano;
        final long start;
        final RandomSource random;
        final List<Flow> flows = new ArrayList<>();

        Eruption(VolcanoData.Volcano volcano, long start, long seed) {
            this.volcano = volcano;
            this.start = start;
            this.random = RandomSource.create(seed);
        }

        /**
         * Players already sent the VolcanoPayload, so each receives it at most once per eruption.
         */
        final Set<UUID> told = new HashSet<>();
        /**
         * Cached bomb count, refreshed every 10 ticks and raised locally for each new bomb in
         * between.
         */
        int bombs;

        /** @return true while the eruption lives. */
        boolean tick(ServerLevel level) {
            // Age comes from game time, which keeps advancing while the centre is unloaded, so
            // unloaded time still counts toward DURATION.
            int age = (int) (level.getGameTime() - start);
            if (age >= DURATION) {
                return false;
            }
            BlockPos centre = volcano.centre;
            int lake = volcano.lakeY();
            if (!FrontLevels.loaded(level, centre)) {
                return true; // unloaded: mute, then resume
            }
            Vec3 vent = new Vec3(centre.getX() + 0.5, lake + 1.0, centre.getZ() + 0.5);

            // Announces at age 0 and every 100 ticks, so players who come within range later are
            // still told.
            if (age % 100 == 0) {
                announce(level, vent, age);
            }
            if (age % 20 == 0) {
                // The rumble gets louder the closer the player is.
                for (ServerPlayer player : level.players()) {
                    // Volume falls linearly from 1.8 at the vent to 0.3 at 400 blocks. For
                    // example, at 200 blocks it is 1.5 × 0.5 + 0.3 = 1.05.
                    double d = player.position().distanceTo(vent);
                    if (d < 400.0) {
                        FrontAudio.play(player, FrontSounds.VOLCANO_RUMBLE, SoundSource.WEATHER,
                                (float) (1.5 * (1.0 - d / 400.0)) + 0.3f, 0.6f);
                    }
                }
            }
            level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, vent.x, vent.y + 2.0, vent.z,
                    3, 3.0, 1.0, 3.0, 0.05);

            if (age < WARNING_TICKS) {
                level.sendParticles(ParticleTypes.LAVA, vent.x, vent.y, vent.z, 3, 4.0, 0.2, 4.0, 0.0);
                return true; // ground shaking and lava mouths first, danger after
            }
            // Strictly greater, so waning begins at age 2001.
            boolean waning = age > DURATION - WANE_TICKS;
            level.sendParticles(ParticleTypes.LAVA, vent.x, vent.y + 1.0, vent.z,
                    waning ? 4 : 14, 3.0, 1.5, 3.0, 0.0);
            level.sendParticles(ParticleTypes.FLAME, vent.x, vent.y + 2.0, vent.z,
                    waning ? 3 : 10, 2.5, 3.0, 2.5, 0.12);

            // Bombs: throttled against the live entity count, wide spread.
            if (age % 10 == 0) {
                // inflate gives a cube reaching 220 blocks each way from the vent, not a sphere.
                bombs = level.getEntitiesOfClass(LavaBombEntity.class,
                        new AABB(vent, vent).inflate(220.0)).size();
            }
            // At most one bomb per tick, and the local increment keeps the cap holding between
            // recounts.
            if (bombs < MAX_BOMBS && (!waning || age % 5 == 0)) {
                bomb(level, vent);
                bombs++;
            }

            if (!waning) {
                // Matches only age 240 exactly, so flows are started once.
                if (age == WARNING_TICKS + 40) {
                    startFlows(level);
                }
                // Flows move every third tick, and only when storm block damage is enabled;
                // otherwise no lava is placed.
                if (age % 3 == 0 && FrontConfig.COMMON.stormBlockDamageEnabled.get()) {
                    for (Flow flow : flows) {
                        advance(level, flow);
                    }
                }
                if (age % 50 == 0) {
                    level.playSound(null, BlockPos.containing(vent),
                            FrontSounds.VOLCANO_BLAST.get(), SoundSource.WEATHER,
                            24.0f, 0.5f + random.nextFloat() * 0.2f);
                    level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, vent.x, vent.y + 3.0,
                            vent.z, 3, 4.0, 2.0, 4.0, 0.0);
                }
                if (age % 25 == 0) {
                    // Lightning around the vent.
                    double angle = random.nextDouble() * Math.PI * 2.0;
                    double dist = VolcanoShape.CRATER_RADIUS + random.nextDouble() * 35.0;
                    int x = Mth.floor(vent.x + Math.cos(angle) * dist);
                    int z = Mth.floor(vent.z + Math.sin(angle) * dist);
                    if (FrontLevels.loaded(level, new BlockPos(x, 0, z))) {
                        LightningManager.strike(level, level.getHeightmapPos(
                                Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z)));
                    }
                }
            }
            return true;
        }

        /**
         * Players within 300 blocks get the eruption advancement; those within 700 whose
         * connection supports the channel get the payload once, via told.
         */
        private void announce(ServerLevel level, Vec3 vent, int age) {
            VolcanoPayload payload = new VolcanoPayload((float) vent.x, (float) vent.y,
                    (float) vent.z, start, DURATION);
            for (ServerPlayer player : level.players()) {
                double d = player.position().distanceTo(vent);
                if (d < 300.0) {
                    FrontAdvancements.award(player, FrontAdvancements.ERUPTION);
                }
                if (d < 700.0 && told.add(player.getUUID()) && player.connection != null
                        && player.connection.hasChannel(VolcanoPayload.TYPE)) {
                    PacketDistributor.sendToPlayer(player, payload);
                }
            }
        }

        /**
         * Nothing spawns unless the vent position is entity-ticking. Bombs start within 3 blocks
         * of the vent horizontally and 1.5 above it, with a horizontal speed of 0.25 to 1.3 and an
         * upward speed of 1.3 to 2.4.
         */
        private void bomb(ServerLevel level, Vec3 vent) {
            if (!level.isPositionEntityTicking(BlockPos.containing(vent))) {
                return;
            }
            LavaBombEntity bomb =
                    FrontEntities.LAVA_BOMB.get().create(level, EntitySpawnReason.EVENT);
            if (bomb == null) {
                return;
            }
            double angle = random.nextDouble() * Math.PI * 2.0;
            double horizontal = 0.25 + random.nextDouble() * 1.05;
            double up = 1.3 + random.nextDouble() * 1.1;
            bomb.setPos(vent.x + (random.nextDouble() - 0.5) * 6.0, vent.y + 1.5,
                    vent.z + (random.nextDouble() - 0.5) * 6.0);
            bomb.launch(new Vec3(Math.cos(angle) * horizontal, up, Math.sin(angle) * horizontal),
                    0.5f + random.nextFloat() * 1.1f);
            level.addFreshEntity(bomb);
        }

        private void startFlows(ServerLevel level) {
            // Two to four flows start 12 blocks from the centre. The heading is the rounded cosine
            // and sine; for example, an angle of 30° gives cos 0.87 → 1 and sin 0.5 → 1, so
            // heading (1,1).
            int count = 2 + random.nextInt(3);
            BlockPos centre = volcano.centre;
            for (int i = 0; i < count; i++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                int x = Mth.floor(centre.getX() + Math.cos(angle) * 12.0);
                int z = Mth.floor(centre.getZ() + Math.sin(angle) * 12.0);
                flows.add(new Flow(x, z, (int) Math.signum(Math.round(Math.cos(angle))),
                        (int) Math.signum(Math.round(Math.sin(angle)))));
            }
        }

        /**
         * Each step pours lava on the current column, then picks the neighbouring column with the
         * best score.
         */
        private void advance(ServerLevel level, Flow flow) {
            if (flow.done) {
                return;
            }
            // An unloaded column ends the flow for good, without pooling.
            if (!FrontLevels.loaded(level, new BlockPos(flow.x, 0, flow.z))) {
                flow.done = true;
                return;
            }
            int here = level.getHeight(Heightmap.Types.OCEAN_FLOOR, flow.x, flow.z);
            pour(level, flow.x, here, flow.z);

            int bestX = 0;
            int bestZ = 0;
            int bestScore = Integer.MAX_VALUE;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    if (!FrontLevels.loaded(level, new BlockPos(flow.x + dx, 0, flow.z + dz))) {
                        continue;
                    }
                    int h = level.getHeight(Heightmap.Types.OCEAN_FLOOR, flow.x + dx, flow.z + dz);
                    // Downhill wins; keeping roughly the old heading stops valleys braiding.
                    int turn = Math.abs(dx - flow.dirX) + Math.abs(dz - flow.dirZ);
                    // Height times 4 outweighs the turn cost of 0 to 4 plus noise of 0 or 1. For
                    // example, a straight-ahead neighbour at 64 scores 256 or 257, while a
                    // sideways one at 63 with turn 2 scores 254 or 255, so the lower one wins.
                    int score = h * 4 + turn + random.nextInt(2);
                    if (score < bestScore) {
                        bestScore = score;
                        bestX = dx;
                        bestZ = dz;
                    }
                }
            }
            int nextH = level.getHeight(Heightmap.Types.OCEAN_FLOOR, flow.x + bestX, flow.z + bestZ);
            // A higher best neighbour keeps the flow in place and adds to stuck; a level one moves
            // it but still adds to stuck; only a drop resets stuck, so six non-descending steps in
            // a row end the flow.
            if (nextH > here) {
                flow.stuck++;
            } else {
                flow.stuck = nextH == here ? flow.stuck + 1 : 0;
                flow.x += bestX;
                flow.z += bestZ;
                flow.dirX = bestX;
                flow.dirZ = bestZ;
            }
            flow.length++;
            // On stopping, lava is poured on the 3x3 loaded columns around the end point.
            if (flow.length >= FLOW_MAX_LENGTH || flow.stuck >= 6) {
                // Flows stop at max length or when blocked — and pool a little.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (FrontLevels.loaded(level, new BlockPos(flow.x + dx, 0, flow.z + dz))) {
                            int h = level.getHeight(Heightmap.Types.OCEAN_FLOOR,
                                    flow.x + dx, flow.z + dz);
                            pour(level, flow.x + dx, h, flow.z + dz);
                        }
                    }
                }
                flow.done = true;
            }
        }

        private void pour(ServerLevel level, int x, int y, int z) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            // Only air or replaceable non-lava blocks are filled, and every placed block is queued
            // for cooling.
            if (state.isAir() || (state.canBeReplaced() && !state.is(Blocks.LAVA))) {
                level.setBlock(pos, Blocks.LAVA.defaultBlockState(), 3);
                VolcanoManager.trackLava(level, pos);
            }
        }
    }

    /**
     * Mutable state of one lava flow: column, last heading, steps taken, consecutive
     * non-descending steps, and whether it is finished.
     */
    private static final class Flow {
        int x;
        int z;
        int dirX;
        int dirZ;
        int length;
        int stuck;
        boolean done;

        Flow(int x, int z, int dirX, int dirZ) {
            this.x = x;
            this.z = z;
            this.dirX = dirX;
            this.dirZ = dirZ;
        }
    }

    // === Building: grow a caldera instead of hunting for one.
    // Ticked from the level tick, a limited number of blocks a tick, so a big
    // edifice never freezes the server the way one giant setBlock loop would.

    /** The whole cone job, planned once, then fed to the level column by column.
     * Built outermost-column-first, so the foundation materialises before the peak. */
    private static final class Builder {
        final BlockPos centre;
        final long seed;
        final List<int[]> columns = new ArrayList<>();
        /**
         * Index of the next column to place; it only ever increases.
         */
        int next;
        /**
         * Set by buildAndErupt so the caldera erupts as soon as its last column is placed.
         */
        boolean erupt;

        Builder(BlockPos centre, long seed) {
            this.centre = centre;
            this.seed = seed;
            int r = VolcanoShape.RADIUS;
            // Keeps the columns strictly inside the radius disc, then sorts them by descending
            // squared distance so that placement runs from the rim inward.
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dz * dz < r * r) {
                        columns.add(new int[] {dx, dz});
                    }
                }
            }
            columns.sort((a, b) -> Integer.compare(b[0] * b[0] + b[1] * b[1], a[0] * a[0] + a[1] * a[1]));
        }
    }

    /** Queues a volcano to be grown at these ground coordinates, over time, even if no
     * one ever walks over there. */
    public static void build(ServerLevel level, BlockPos centre) {
        // Ground is the topmost non-leaf blocking block; the base goes two below it, clamped by
        // clampBase to the level's height limits.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, centre.getX(),
                centre.getZ()) - 1;
        int base = VolcanoShape.clampBase(ground - 2, level.getMinY(), level.getMaxY());
        BUILDERS.computeIfAbsent(level.dimension(), k -> new ArrayList<Builder>())
                .add(new Builder(new BlockPos(centre.getX(), base, centre.getZ()), level.getRandom().nextLong()));
    }

    /** Grows it AND erupts it the moment it is standing. */
    public static void buildAndErupt(ServerLevel level, BlockPos centre) {
        build(level, centre);
        List<Builder> builders = BUILDERS.get(level.dimension());
        // build has just appended, so the last builder in the list is the new one.
        builders.get(builders.size() - 1).erupt = true;
    }

    private static void tickBuilders(ServerLevel level) {
        List<Builder> builders = BUILDERS.get(level.dimension());
        if (builders == null || builders.isEmpty()) {
            return;
        }
        // One volcano at a time: a second build queued while the first is still
        // going simply waits its turn.
        Builder builder = builders.get(0);
        int budget = FrontConfig.COMMON.volcanoBuildBlocksPerTick.get();
        // Each placed column costs 1 plus fillColumn's returned count. Unloaded columns are
        // skipped without cost and, since next has already moved past them, are never revisited.
        while (budget > 0 && builder.next < builder.columns.size()) {
            int[] c = builder.columns.get(builder.next++);
            int x = builder.centre.getX() + c[0];
            int z = builder.centre.getZ() + c[1];
            if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) {
                continue;
            }
            int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            budget -= 1 + VolcanoShape.fillColumn(level, builder.centre.getX(), builder.centre.getZ(),
                    builder.centre.getY(), builder.seed, x, z, ground, VolcanoShape.WORLDGEN_FLAGS);
        }
        // When every column is consumed, the builder is dropped, its caldera is registered with
        // the builder's seed, and it erupts if flagged.
        if (builder.next >= builder.columns.size()) {
            builders.remove(0);
            VolcanoData.Volcano volcano = register(level, builder.centre, builder.seed);
            if (builder.erupt) {
                erupt(level, volcano, null);
            }
        }
    }
}
