package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.network.EarthquakePayload;
import com.torlaria.registry.FrontSounds;
import com.torlaria.registry.FrontTags;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.util.FrontAudio;
import com.torlaria.util.FrontLevels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shaking ground driven by {@link Seismic}: an epicentre, a magnitude, shaking that varies with
 * distance and age, and aftershocks after the larger quakes.
 *
 * <ul>
 *   <li>Loose surface material near players is shaken loose or topples as falling blocks.</li>
 *   <li>From M5.5 fissures open along wandering paths, tapering at both ends; from M7 their
 *       floors turn to magma, and from M8 occasionally lava.</li>
 *   <li>Grounded living entities are pushed about by the shaking.</li>
 *   <li>Aftershocks are smaller quakes near the epicentre, started after the main shaking ends.</li>
 *   <li>Strong quakes under the sea can feed {@link TsunamiManager}, and every quake notifies
 *       {@link AvalancheManager}.</li>
 * </ul>
 */
public final class EarthquakeManager {

    /**
     * At 20 ticks a second this is one minute; with a 24,000-tick day there are 20 checks a day.
     */
    private static final int CHECK_INTERVAL = 20 * 60;
    private static final int FALLS_PER_TICK = 4;

    /**
     * Quakes per dimension; each tick only touches the list of the level being ticked.
     */
    private static final Map<ResourceKey<Level>, List<Quake>> ACTIVE = new HashMap<>();

    private EarthquakeManager() {}

    /** Drops every quake in progress. */
    public static void clear() {
        ACTIVE.clear();
    }

    /** One rupture in progress. */
    private static final class Quake {
        final BlockPos epicentre;
        final float magnitude;
        final long start;
        final boolean aftershock;
        final RandomSource random;
        final List<Fissure> fissures = new ArrayList<>();
        /**
         * Players already told about this quake, so each gets the overlay message and tremor
         * advancement once.
         */
        final Set<UUID> felt = new HashSet<>();
        /**
         * Players who felt an M8+ quake above 0.3; they are rewarded when the shaking ends.
         */
        final Set<UUID> strong = new HashSet<>();
        int aftershocksLeft;
        /**
         * Long.MAX_VALUE means no aftershock is scheduled yet.
         */
        long nextAftershock = Long.MAX_VALUE;
        /**
         * Falling blocks spawned over the whole quake, capped by maxFallen.
         */
        int fallen;

        Quake(BlockPos epicentre, float magnitude, long start, boolean aftershock, long seed) {
            this.epicentre = epicentre;
            this.magnitude = magnitude;
            this.start = start;
            this.aftershock = aftershock;
            // Fissure paths, aftershock timing and pushes all draw from this per-quake random.
            this.random = RandomSource.create(seed);
        }
    }

    /** A surface rupture: a path through the ground, a current position along it, per-fissure dims. */
    private static final class Fissure {
        /**
         * Each entry is an {x, z} column, one block step apart.
         */
        final List<int[]> path = new ArrayList<>();
        final int width;
        final int depth;
        /**
         * Index of the next path point to carve; the fissure is finished once this reaches
         * path.size().
         */
        int next;

        Fissure(int width, int depth) {
            this.width = width;
            this.depth = depth;
        }
    }

    /** Ages the quakes in progress, then, every check interval, may start a new one per config. */
    public static void tick(ServerLevel level) {
        List<Quake> quakes = ACTIVE.get(level.dimension());
        if (quakes != null && !quakes.isEmpty()) {
            // New aftershocks are collected here and added after the loop, because adding to
            // quakes while iterating would fail.
            List<Quake> started = new ArrayList<>();
            Iterator<Quake> it = quakes.iterator();
            while (it.hasNext()) {
                Quake q = it.next();
                if (!tickQuake(level, q, started)) {
                    it.remove();
                    // Only main quakes report an end; aftershocks end silently.
                    if (!q.aftershock) FrontApi.ended(level, DisasterKind.EARTHQUAKE, q.epicentre);
                }
            }
            quakes.addAll(started);
        }

        if (!FrontConfig.COMMON.earthquakesEnabled.get() || level.getGameTime() % CHECK_INTERVAL != 0) return;
        // Per-check chance is the daily chance divided by 20, e.g. 0.5 a day gives 0.025 a check,
        // then scaled by frequency.
        double chance = FrontConfig.COMMON.earthquakeChancePerDay.get() * CHECK_INTERVAL / 24_000.0
                * FrontApi.frequency(level, DisasterKind.EARTHQUAKE);
        RandomSource r = level.getRandom();
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || r.nextDouble() >= chance) continue;
            // Magnitude from a Gutenberg-Richter-style draw: small quakes common, great ones rare.
            double u = Math.max(1.0e-6, r.nextDouble());
            float magnitude = (float) Math.min(FrontConfig.COMMON.earthquakeMaxMagnitude.get(),
                    4.0 - 1.3 * Math.log10(u));
            // A stronger earthquake setting ruptures harder.
            magnitude = Mth.clamp(magnitude + (FrontApi.strength(level, DisasterKind.EARTHQUAKE) - 1f) * 1.5f, 3f, 9.8f);
            double angle = r.nextDouble() * 2 * Math.PI;
            // The epicentre lands 20 to 200 blocks from the player, at the player's height.
            double dist = 20 + r.nextDouble() * 180;
            BlockPos epicentre = BlockPos.containing(player.getX() + Math.cos(angle) * dist,
                    player.getY(), player.getZ() + Math.sin(angle) * dist);
            // A vetoed start lets the next player try.
            if (!FrontApi.naturalStart(level, DisasterKind.EARTHQUAKE, epicentre)) continue; // start vetoed here
            start(level, epicentre, magnitude, false);
            return; // one per check
        }
    }

    /** Starts a quake of {@code magnitude} at {@code epicentre}. */
    public static void start(ServerLevel level, BlockPos epicentre, float magnitude, boolean aftershock) {
        ACTIVE.computeIfAbsent(level.dimension(), k -> new ArrayList<>())
                .add(create(level, epicentre, magnitude, aftershock));
    }

    private static Quake create(ServerLevel level, BlockPos epicentre, float magnitude, boolean aftershock) {
        Quake q = new Quake(epicentre, magnitude, level.getGameTime(), aftershock,
                level.getRandom().nextLong());
        planFissures(q);
        // Big quakes are followed by aftershocks; aftershocks are not.
        if (!aftershock && magnitude >= 6.0f) {
            // M6.0 gives 1 aftershock, M7.0 gives 2, M8.0 gives 3 and M9.8 gives 5.
            q.aftershocksLeft = 1 + (int) ((magnitude - 6.0f) * 1.2f);
        }
        // One packet per player within twice the shaking radius.
        float radius = Seismic.radius(magnitude);
        EarthquakePayload sync = new EarthquakePayload(epicentre.getX() + 0.5f, epicentre.getZ() + 0.5f,
                magnitude, q.start);
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - epicentre.getX();
            double dz = player.getZ() - epicentre.getZ();
            // Squared distances compared, so this means closer than twice the radius.
            if (dx * dx + dz * dz < radius * radius * 4
                    && player.connection != null
                    && player.connection.hasChannel(EarthquakePayload.TYPE)) {
                PacketDistributor.sendToPlayer(player, sync);
            }
        }
        AvalancheManager.earthquake(level, epicentre, magnitude);
        // Strong enough quakes may raise a tsunami aimed at the nearest player.
        if (magnitude >= FrontConfig.COMMON.earthquakeTsunamiMagnitude.get() && FrontConfig.COMMON.tsunamisEnabled.get()) {
            maybeTsunami(level, epicentre, magnitude);
        }
        return q;
    }

    /** A big quake under the sea raises a wave aimed at the player nearest the epicentre. */
    private static void maybeTsunami(ServerLevel level, BlockPos epicentre, float magnitude) {
        if (!FrontLevels.loaded(level, epicentre) || TsunamiManager.active(level)) return;
        int oceanFloor = level.getHeight(Heightmap.Types.OCEAN_FLOOR, epicentre.getX(), epicentre.getZ());
        // The sea floor must lie more than 6 blocks below sea level.
        if (oceanFloor >= level.getSeaLevel() - 6) return; // quake not under deep enough water
        ServerPlayer nearest = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer p : level.players()) {
            double d = p.distanceToSqr(Vec3.atCenterOf(epicentre));
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        if (nearest != null) {
            // M7 gives height 5 and M8 gives 15; anything below M6.9 gets the minimum of 4.
            float height = Mth.clamp((magnitude - 6.5f) * 10f, 4f, FrontConfig.COMMON.tsunamiMaxHeight.get());
            TsunamiManager.launchToward(level, nearest.blockPosition(), height);
        }
    }

    /** Decides how many fissures open (by magnitude) and traces each as a wandering path. */
    private static void planFissures(Quake q) {
        float m = q.magnitude;
        if (m < 5.5f) return; // weaker quakes only shake loose material
        // M5.5 to 6.5 opens one fissure, up to 8.0 two, and above that three.
        int count = m < 6.5f ? 1 : (m < 8.0f ? 2 : 3);
        int width = m < 6.5f ? 1 : (m < 7.5f ? 2 : 3);
        // M5.5 cuts 3 deep, M7 9, M9.8 20.
        int depth = (int) (3 + (m - 5.5f) * 4);
        float radius = Seismic.radius(m);
        for (int f = 0; f < count; f++) {
            Fissure fis = new Fissure(width, depth);
            double angle = q.random.nextDouble() * 2 * Math.PI;
            // Each fissure starts within 15% of the radius of the epicentre.
            double x = q.epicentre.getX() + (q.random.nextDouble() - 0.5) * radius * 0.3;
            double z = q.epicentre.getZ() + (q.random.nextDouble() - 0.5) * radius * 0.3;
            // Between 30% and 60% of the shaking radius, one path point per block.
            int length = (int) (radius * (0.3 + q.random.nextDouble() * 0.3));
            for (int i = 0; i < length; i++) {
                fis.path.add(new int[] {Mth.floor(x), Mth.floor(z)});
                // The heading drifts by up to 0.175 radians each step.
                angle += (q.random.nextDouble() - 0.5) * 0.35;
                x += Math.cos(angle);
                z += Math.sin(angle);
            }
            q.fissures.add(fis);
        }
    }

    /** Ages one quake a tick; false once its shaking and aftershock train are over. */
    private static boolean tickQuake(ServerLevel level, Quake q, List<Quake> started) {
        long now = level.getGameTime();
        int age = (int) (now - q.start);
        int total = Seismic.totalTicks(q.magnitude);

        // Shaking still runs on the tick where age equals total, which is when the Big One is
        // awarded.
        if (age > total) {
            // Shaking over — wait out the aftershock train, if any.
            if (q.aftershocksLeft > 0) {
                if (q.nextAftershock == Long.MAX_VALUE) {
                    // Each aftershock comes 200 to 999 ticks after the shaking ends or after the
                    // previous aftershock.
                    q.nextAftershock = now + 200 + q.random.nextInt(800);
                }
                if (now >= q.nextAftershock) {
                    q.aftershocksLeft--;
                    q.nextAftershock = Long.MAX_VALUE;
                    // Aftershocks are smaller quakes near the epicentre.
                    float magnitude = q.magnitude - 1.2f - q.random.nextFloat() * 0.8f;
                    float radius = Seismic.radius(q.magnitude) * 0.4f;
                    // Offset by up to a fifth of the parent's radius on each axis.
                    BlockPos epicentre = q.epicentre.offset(
                            (int) ((q.random.nextFloat() - 0.5f) * radius), 0,
                            (int) ((q.random.nextFloat() - 0.5f) * radius));
                    started.add(create(level, epicentre, magnitude, true));
                    for (ServerPlayer p : level.players()) {
                        if (p.distanceToSqr(Vec3.atCenterOf(epicentre))
                                < radius * radius * 9) {
                            p.sendOverlayMessage(Component.translatable(
                                    "torlaria.earthquake.aftershock",
                                    String.format(Locale.ROOT, "%.1f", magnitude)));
                        }
                    }
                }
                // The parent stays listed until its last aftershock has fired; it is removed on a
                // later tick.
                return true;
            }
            return false;
        }

        float radius = Seismic.radius(q.magnitude);
        // Per-player shaking maths.
        for (ServerPlayer player : level.players()) {
            double dist = Math.sqrt(player.distanceToSqr(q.epicentre.getX() + 0.5,
                    player.getY(), q.epicentre.getZ() + 0.5));
            float felt = Seismic.local(q.magnitude, dist, age);
            // Too faint to notice: no message, advancement or sound.
            if (felt <= 0.02f) continue;

            if (q.felt.add(player.getUUID())) {
                player.sendOverlayMessage(Component.translatable(q.aftershock ? "torlaria.earthquake.aftershock" : "torlaria.earthquake.felt",
                        String.format(Locale.ROOT, "%.1f", q.magnitude), Math.round(dist)));
                FrontAdvancements.award(player, FrontAdvancements.TREMOR);
            }
            if (q.magnitude >= 8.0f && felt > 0.3f) q.strong.add(player.getUUID());
            // The rumble repeats once a second.
            if (age % 20 == 0) {
                FrontAudio.play(player, FrontSounds.EARTHQUAKE_RUMBLE, SoundSource.WEATHER,
                        0.3f + felt * 1.5f, 0.8f + q.random.nextFloat() * 0.2f);
            }
        }

        // The Big One advancement goes to living players who felt a major quake strongly, when it ends.
        if (age == total) {
            for (UUID id : q.strong) {
                // Players who left or died since are skipped.
                if (level.getPlayerByUUID(id) instanceof ServerPlayer p && p.isAlive()) {
                    FrontAdvancements.award(p, FrontAdvancements.THE_BIG_ONE);
                }
            }
        }

        // Push nearby grounded entities now and then, scaled by how hard the ground is shaking there.
        stagger(level, q, age, radius);

        // Block effects are gated on the storm-block-damage switch.
        if (!FrontConfig.COMMON.stormBlockDamageEnabled.get()) return true;

        // Scattered loose blocks topple gradually; fissures open while the main phase runs, with
        // the breaking budget shared across both.
        float epicentreShake = Seismic.envelope((float) age / Seismic.duration(q.magnitude))
                * Seismic.strength(q.magnitude);
        // The budget follows whichever is stronger, the shaking at the epicentre or where a player
        // stands.
        int budget = Math.round(FrontConfig.COMMON.earthquakeBlocksPerTick.get()
                * Math.max(epicentreShake, nearestShake(level, q, age)));
        // Fissures only get what shakeLoose left, which may be zero or less.
        budget = shakeLoose(level, q, age, budget);
        if (Seismic.mainPhase(age, q.magnitude) && age < Seismic.duration(q.magnitude)) {
            openFissures(level, q, budget);
        }
        return true;
    }

    /** Shaking the most-shaken player feels now. */
    private static float nearestShake(ServerLevel level, Quake q, int age) {
        float best = 0;
        for (ServerPlayer p : level.players()) {
            double dist = Math.sqrt(p.distanceToSqr(q.epicentre.getX() + 0.5, p.getY(), q.epicentre.getZ() + 0.5));
            best = Math.max(best, Seismic.local(q.magnitude, dist, age));
        }
        return best;
    }

    /**
     * Pushes grounded living entities near players sideways and slightly up, more often and harder
     * where the shaking is stronger. Flying players are exempt.
     */
    private static void stagger(ServerLevel level, Quake q, int age, float radius) {
        if (age % 2 != 0) return; // every other tick
        var centre = Vec3.atCenterOf(q.epicentre);
        // An entity near several players is found once per player, but is pushed at most once.
        Set<UUID> staggered = new HashSet<>();
        for (ServerPlayer watcher : level.players()) {
            AABB box = watcher.getBoundingBox().inflate(32);
            for (Entity e : level.getEntities((Entity) null, box,
                    e -> e instanceof LivingEntity && e.onGround() && !e.isSpectator())) {
                if (!staggered.add(e.getUUID())) continue;
                if (e instanceof Player p && p.getAbilities().flying) continue;
                double dist = Math.sqrt(e.distanceToSqr(centre.x, e.getY(), centre.z));
                float felt = Seismic.local(q.magnitude, dist, age);
                if (felt < 0.12f) continue;
                // The chance of a push is half the felt strength.
                if (q.random.nextFloat() > felt * 0.5f) continue; // not every time, not for everyone
                double angle = q.random.nextDouble() * 2 * Math.PI;
                double push = 0.05 + 0.25 * felt;
                e.push(Math.cos(angle) * push, 0.06 + 0.16 * felt, Math.sin(angle) * push);
                // Marks the velocity change so it reaches clients.
                e.hurtMarked = true;
            }
        }
    }

    /**
     * Loosens surface material near random players: fragile blocks and some leaves shatter, loose
     * exposed material topples into falling blocks. This is the scattered half of the damage; the
     * rupture paths in {@link #openFissures} are the concentrated half.
     */
    private static int shakeLoose(ServerLevel level, Quake q, int age, int budget) {
        List<ServerPlayer> players = level.players();
        if (players.isEmpty() || budget <= 0) return budget;
        // The attempt count is fixed at the starting budget; failed samples cost an attempt but no
        // budget.
        int attempts = budget;
        int falls = 0;
        // Toppling per quake is capped by magnitude.
        int maxFallen = maxFallen(q.magnitude);
        for (int i = 0; i < attempts && budget > 0; i++) {
            ServerPlayer player = players.get(q.random.nextInt(players.size()));
            // Samples within 40 blocks of a random player on each axis.
            int x = Mth.floor(player.getX() + (q.random.nextDouble() - 0.5) * 80);
            int z = Mth.floor(player.getZ() + (q.random.nextDouble() - 0.5) * 80);
            if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
            double dist = Math.sqrt((double) (x - q.epicentre.getX()) * (x - q.epicentre.getX())
                    + (double) (z - q.epicentre.getZ()) * (z - q.epicentre.getZ()));
            float felt = Seismic.local(q.magnitude, dist, age);
            // Below 0.2 nothing happens; above it a block is touched with probability equal to the
            // strength.
            if (felt < 0.2f || q.random.nextFloat() > felt) continue;

            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            // One of the top three blocks of the column.
            BlockPos pos = new BlockPos(x, top - q.random.nextInt(3), z);
            BlockState state = level.getBlockState(pos);
            // Block entities, fluids and unbreakable blocks are never touched.
            if (state.isAir() || state.hasBlockEntity() || !state.getFluidState().isEmpty()
                    || state.getDestroySpeed(level, pos) < 0) continue;

            if (state.is(FrontTags.Blocks.STORM_FRAGILE) || state.is(net.minecraft.tags.BlockTags.IMPERMEABLE)) {
                level.destroyBlock(pos, false);
                // Budget can go below zero; the loop stops and the negative value reaches the
                // fissure check.
                budget -= 2;
            } else if (state.is(net.minecraft.tags.BlockTags.LEAVES)) {
                if (q.random.nextFloat() < 0.3f) {
                    level.destroyBlock(pos, false);
                    budget -= 2;
                }
            } else if (q.magnitude >= 5.0f && falls < FALLS_PER_TICK && q.fallen < maxFallen
                    && loose(state) && exposed(level, pos)
                    && level.isPositionEntityTicking(pos)) {
                // Only exposed loose material topples, and a fall is worth four block breaks of the budget.
                // Destroyed ground does not rain down as items.
                FallingBlockEntity.fall(level, pos, state).dropItem = false;
                falls++;
                q.fallen++;
                budget -= 4;
            }
        }
        return budget;
    }

    /**
     * The ceiling on toppling blocks for one quake, by magnitude. Zero at M4 and below: a tremor
     * may shake an entity and drop nothing.
     */
    static int maxFallen(float magnitude) {
        // M5 allows 40 falling blocks, M6 80 and M9.8 232.
        return Math.max(0, (int) (40 * (magnitude - 4.0f)));
    }

    /** Loose, granular or natural material that can break free under strong shaking. */
    private static boolean loose(BlockState s) {
        return s.is(net.minecraft.tags.BlockTags.DIRT)
                || s.is(net.minecraft.tags.BlockTags.SAND)
                || s.is(Blocks.GRAVEL)
                || s.is(net.minecraft.tags.BlockTags.BASE_STONE_OVERWORLD)
                || s.is(Blocks.COBBLESTONE)
                || s.is(net.minecraft.tags.BlockTags.TERRACOTTA)
                || s.is(Blocks.CLAY)
                || s.is(Blocks.SANDSTONE)
                || s.is(Blocks.RED_SANDSTONE);
    }

    /**
     * Whether a block can topple: air directly below it, or air on at least two horizontal sides.
     */
    private static boolean exposed(ServerLevel level, BlockPos pos) {
        if (level.getBlockState(pos.below()).isAir()) return true;
        int open = 0;
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(pos.relative(d)).isAir()) open++;
        }
        return open >= 2;
    }

    /**
     * Advances every fissure along its path: each column it passes is cleared down to the fissure
     * depth, tapered towards both ends.
     *
     * <p>Breaking is bounded per call twice over — by the shared {@code budget} and by a fixed cap on
     * steps per fissure.
     */
    private static void openFissures(ServerLevel level, Quake q, int budget) {
        for (Fissure fis : q.fissures) {
            int steps = 0;
            // At most three path points per fissure per tick; fissures earlier in the list use the
            // shared budget first.
            while (fis.next < fis.path.size() && steps < 3 && budget > 0) {
                int i = fis.next++;
                steps++;
                int[] p = fis.path.get(i);
                // Depth tapers towards both ends of a fissure, like a real rupture.
                float taper = (float) Math.sin(Math.PI * (i + 0.5) / fis.path.size());
                int depth = Math.max(1, Math.round(fis.depth * taper));
                budget -= carve(level, q, fis, p[0], p[1], depth, i);
            }
        }
    }

    /** Opens one cross-section of a fissure: clears {@code depth} blocks down at each column. */
    private static int carve(ServerLevel level, Quake q, Fissure fis, int cx, int cz, int depth, int step) {
        // An unloaded column still costs 1, so the fissure moves past it instead of stalling.
        if (!FrontLevels.loaded(level, new BlockPos(cx, 0, cz))) return 1;
        // Starts at 1 so every step uses up budget even when nothing is cleared.
        int changed = 1;
        // A width × width square of columns around the path point.
        int half = fis.width / 2;
        // Width 1 covers offset 0, width 2 offsets -1 and 0, width 3 offsets -1 to 1.
        for (int ox = -half; ox <= fis.width - 1 - half; ox++) {
            for (int oz = -half; oz <= fis.width - 1 - half; oz++) {
                int x = cx + ox;
                int z = cz + oz;
                if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                int bottom = top - depth;
                // Clears exactly depth blocks, from top down to bottom + 1.
                for (int y = top; y > bottom; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir() || state.hasBlockEntity() || !state.getFluidState().isEmpty()) continue;
                    if (state.getDestroySpeed(level, pos) < 0) continue;
                    // Deep voids don't need block updates — flags by depth keep fault cuts cheap.
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), y == top ? 3 : 18);
                    changed++;
                    if (y == top) {
                        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                                x + 0.5, y + 1.0, z + 0.5, 6, 0.4, 0.2, 0.4, 0.1);
                    }
                }
                // Fissures on great quakes reach magma — and on the greatest, sometimes lava.
                BlockPos floor = new BlockPos(x, bottom, z);
                BlockState floorState = level.getBlockState(floor);
                if (q.magnitude >= 7.0f && !floorState.isAir() && !floorState.hasBlockEntity()
                        && floorState.getFluidState().isEmpty()
                        && floorState.getDestroySpeed(level, floor) >= 0) {
                    // On M8+ quakes, 8% of floors become lava rather than magma.
                    boolean lava = q.magnitude >= 8.0f && q.random.nextFloat() < 0.08f;
                    level.setBlock(floor, lava ? Blocks.LAVA.defaultBlockState()
                            : Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
                    changed++;
                }
            }
        }
        // Crack sound and smoke on every sixth path point, counting from the first.
        if (step % 6 == 0) {
            int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, cx, cz);
            level.playSound(null, new BlockPos(cx, top, cz), FrontSounds.GROUND_CRACK.get(),
                    SoundSource.BLOCKS, 2.0f + fis.width, 0.6f + q.random.nextFloat() * 0.3f);
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    cx + 0.5, top + 0.5, cz + 0.5, 3, 0.6, 0.2, 0.6, 0.01);
        }
        return changed;
    }
}
