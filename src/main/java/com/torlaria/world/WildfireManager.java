/*
 * Runs wildfires per dimension as sets of burning block columns. ignite seeds a 3x3 front, and
 * maybeIgnite rolls natural starts in dry weather. tick, run once per level tick, ages every fire
 * and drops those with an empty front or past MAX_AGE, reporting the end to FrontApi. Every 8
 * ticks step burns the front columns, marks them burned and rolls spread to neighbours using fuel,
 * wind, dryness and rain. Every 20 ticks effects derives a centroid and radius for particles, fire
 * whirls, client payloads, sound and advancements. FIRES is static and shared by all these calls
 * until clear() empties it.
 */
package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.network.WildfirePayload;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.util.FrontAudio;
import com.torlaria.util.FrontLevels;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Spreading wildfires. A fire is a front of burning columns: each step the
 * burning columns may hand their heat to neighbouring columns with fuel —
 * wind speed, direction, humidity and rain all bend the spread odds. Blocks
 * burn canopy first, then the ground cover.
 */
public final class WildfireManager {
    private WildfireManager() {}

    /**
     * front is replaced by a new set at each step. burned only grows, and ignite and step both
     * refuse any column in it, so a column never burns twice in one fire.
     */
    private static final class Fire {
        final int id;              // stable client-side event id
        LongOpenHashSet front = new LongOpenHashSet();   // burning columns
        final LongOpenHashSet burned = new LongOpenHashSet();
        /**
         * Ticks since ignition, incremented by tick; once past MAX_AGE the fire is removed.
         */
        int age;
        /**
         * Largest front size after any step.
         */
        int peak;
        boolean awarded;
        /**
         * Ignition position, reported to FrontApi when the fire ends.
         */
        BlockPos origin = BlockPos.ZERO;

        Fire(int id) {
            this.id = id;
        }
    }

    /**
     * One list per dimension, created lazily by ignite; lists are only emptied, never removed,
     * except by clear().
     */
    private static final Map<ResourceKey<Level>, List<Fire>> FIRES = new HashMap<>();

    /**
     * step runs on game ticks divisible by this, so every fire in a level steps on the same tick.
     */
    private static final int STEP_TICKS = 8;
    private static final int MAX_AGE = 9_600;        // 8 minutes
    /**
     * Once burned holds more columns than this, step clears the front, and the next tick removes
     * the fire.
     */
    private static final int MAX_BURNED = 60_000;

    public static void clear() {
        FIRES.clear();
    }

    /**
     * Uses AtmosCell.key on block coordinates, not cell coordinates, so each key names one column.
     */
    private static long key(int x, int z) {
        return AtmosCell.key(x, z);
    }

    /**
     * Counts fires whose front has just emptied as well, until the next tick removes them.
     */
    public static int active(ServerLevel level) {
        List<Fire> fires = FIRES.get(level.dimension());
        return fires == null ? 0 : fires.size();
    }

    /** Ignites a fire at a position; false when the column is unloaded, has no fuel or already burns. */
    public static boolean ignite(ServerLevel level, BlockPos at) {
        if (!FrontLevels.loaded(level, at)) return false;
        if (fuel(level, at.getX(), at.getZ()) <= 0f) return false;
        List<Fire> fires = FIRES.computeIfAbsent(level.dimension(), d -> new ArrayList<>());
        // The centre column is checked against the front and burned sets of every fire in this
        // level.
        long k = key(at.getX(), at.getZ());
        for (Fire f : fires) {
            if (f.front.contains(k) || f.burned.contains(k)) return false; // already burning/scorched
        }
        // The id is drawn from the level random and goes to clients in WildfirePayload.
        Fire fire = new Fire(level.getRandom().nextInt());
        fire.origin = at.immutable();
        // All nine columns of the 3x3 block enter the front without a fuel check; only the centre
        // was tested.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                fire.front.add(key(at.getX() + dx, at.getZ() + dz));
            }
        }
        fires.add(fire);
        return true;
    }

    /** Chance roll for a natural ignition here. */
    public static void maybeIgnite(ServerLevel level, BlockPos at) {
        // At most 3 fires burn at once per level before natural starts stop.
        if (!FrontConfig.COMMON.wildfiresEnabled.get() || active(level) >= 3) return;
        AtmosCell cell = AtmosphereManager.peekCell(level, at);
        // Humidity above 45 or any falling precipitation blocks a natural start.
        if (cell == null || cell.humidity > 45f || cell.precip.isFalling()) return;
        if (fuel(level, at.getX(), at.getZ()) < 0.3f) return;

        double dryness = dryness(cell);
        // Example: chance 0.001, humidity 20 and 30 °C give dryness 1.0 × 1.2 = 1.2, so with
        // frequency 1 the odds are 0.0012 per call.
        if (level.getRandom().nextDouble()
                < FrontConfig.COMMON.wildfireChance.get() * dryness
                        * FrontApi.frequency(level, DisasterKind.WILDFIRE)) {
            // FrontApi may still veto the start.
            if (FrontApi.naturalStart(level, DisasterKind.WILDFIRE, at)) {
                ignite(level, at);
            }
        }
    }

    private static double dryness(AtmosCell cell) {
        // Humidity 70 gives 0, clamped to 0.1; humidity 45 gives 0.5; humidity 0 gives 1.4; above
        // 25 °C this rises by a fifth.
        double d = Mth.clamp((70.0 - cell.humidity) / 50.0, 0.1, 1.4);
        if (cell.temperature > 25f) d *= 1.2;
        return d;
    }

    public static void tick(ServerLevel level) {
        List<Fire> fires = FIRES.get(level.dimension());
        if (fires == null || fires.isEmpty()) return;
        long gt = level.getGameTime();
        Iterator<Fire> it = fires.iterator();
        while (it.hasNext()) {
            Fire fire = it.next();
            fire.age++;
            // Removal is checked before stepping, so a front emptied in step ends on the following
            // tick.
            if (fire.front.isEmpty() || fire.age > MAX_AGE) {
                it.remove();
                FrontApi.ended(level, DisasterKind.WILDFIRE, fire.origin);
                continue;
            }
            if (gt % STEP_TICKS == 0) step(level, fire);
            if (gt % 20 == 0) effects(level, fire);
        }
    }

    private static void step(ServerLevel level, Fire fire) {
        RandomSource random = level.getRandom();
        // Only the first budget columns in copy order burn and spread; the rest carry over
        // unchanged into the next front.
        int budget = FrontConfig.COMMON.wildfireColumnsPerStep.get();
        LongOpenHashSet next = new LongOpenHashSet();
        // Copied into a list for indexed access; fire.front itself stays unchanged during the
        // loop, so neighbour checks still exclude the columns being processed.
        LongArrayList current = new LongArrayList(fire.front);
        for (int i = 0; i < current.size(); i++) {
            long column = current.getLong(i);
            if (i >= budget) {
                next.add(column); // burns on without spreading this step
                continue;
            }
            int x = AtmosCell.keyX(column);
            int z = AtmosCell.keyZ(column);
            // Marked burned before the loaded check, so an unloaded column leaves the front
            // without burning.
            fire.burned.add(column);
            if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
            AtmosCell cell = AtmosphereManager.peekCell(level, new BlockPos(x, 0, z));
            boolean rain = cell != null && cell.precip.isLiquid() && cell.precipIntensity > 0.25f;
            // A liquid shower above 0.25 intensity puts out 60% of columns; a put-out column is
            // not added to next, so it stops.
            if (rain && random.nextFloat() < 0.6f) continue; // the shower puts it out
            // A processed column never re-enters next because it is now in burned, so each column
            // burns during one step only.
            burn(level, x, z, random);

            // Spread to the eight neighbors, weighted by downwind direction.
            double wx = cell != null ? cell.windX : 0;
            double wz = cell != null ? cell.windZ : 0;
            double windSpeed = Math.sqrt(wx * wx + wz * wz);
            double dryness = cell != null ? dryness(cell) : 1.0;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) continue;
                    long neighbor = key(x + dx, z + dz);
                    if (fire.burned.contains(neighbor) || next.contains(neighbor)
                            || fire.front.contains(neighbor)) continue;
                    if (!FrontLevels.loaded(level, new BlockPos(x + dx, 0, z + dz))) continue;
                    float neighborFuel = fuel(level, x + dx, z + dz);
                    if (neighborFuel <= 0f) continue;
                    // Downwind factor: cos of the angle between spread direction and wind, windSpeed-scaled.
                    double align = windSpeed > 0.1
                            ? (dx * wx + dz * wz) / (windSpeed * Math.sqrt(dx * dx + dz * dz)) : 0;
                    // With windSpeed 6, spread straight downwind (align 1) gives 2.0, straight
                    // upwind (align -1) gives 0.4, and crosswind gives 1.0; wind at or below 0.1
                    // leaves align at 0.
                    double windBoost = align > 0 ? 1.0 + align * windSpeed / 6.0 : 1.0 + align * 0.6;
                    // Example: fuel 1, boost 2.0 and dryness 1 give 0.64, and rain cuts that to
                    // 0.096; the 0.05 floor keeps upwind spread possible.
                    double chance = 0.32 * neighborFuel * Math.max(0.05, windBoost) * dryness
                            * (rain ? 0.15 : 1.0);
                    // A neighbour already in next is skipped by the check above, so later columns
                    // do not roll for it again.
                    if (random.nextDouble() < chance) next.add(neighbor);
                }
            }
        }
        // Cap the front at the configured maximum, keeping a random subset.
        int max = FrontConfig.COMMON.wildfireMaxFront.get();
        if (next.size() > max) {
            LongArrayList list = new LongArrayList(next);
            // The shuffle uses a Java Random seeded from the level random, so the subset kept
            // depends on that stream.
            Collections.shuffle(list, new Random(random.nextLong()));
            next = new LongOpenHashSet(list.subList(0, max));
        }
        fire.front = next;
        fire.peak = Math.max(fire.peak, next.size());
        if (fire.burned.size() > MAX_BURNED) {
            // Burned area cap reached: let the fire die out.
            fire.front.clear();
        }
    }

    /** Fuel 0..1 for a column: dense canopy burns hot, grass and shrubs carry it along. */
    static float fuel(ServerLevel level, int x, int z) {
        if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) return 0f;
        // getHeightmapPos gives the first position above the heightmap, so below() is the top
        // block itself.
        BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z));
        BlockState canopy = level.getBlockState(top.below()); // the block under sky access
        if (canopy.is(BlockTags.LEAVES) || canopy.is(BlockTags.LOGS)) return 1f;
        if (!canopy.getFluidState().isEmpty()) return 0f;
        // WORLD_SURFACE counts non-blocking plants too, so floor is the topmost non-air block,
        // such as tall grass.
        BlockPos floor = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, new BlockPos(x, 0, z)).below();
        BlockState cover = level.getBlockState(floor);
        if (cover.isFlammable(level, floor, Direction.UP) && !cover.is(BlockTags.SNOW)) return 0.75f;
        if (canopy.is(Blocks.GRASS_BLOCK) || canopy.is(Blocks.PODZOL) || canopy.is(Blocks.MOSS_BLOCK)) return 0.35f;
        return 0f;
    }

    // ---- block damage ----

    private static void burn(ServerLevel level, int x, int z, RandomSource random) {
        // All block changes are gated on the storm block-damage setting, but spread and state
        // still advance without it.
        if (!FrontConfig.COMMON.stormBlockDamageEnabled.get()) return;
        if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) return;
        BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z));
        // Canopy burns first: fire is set on top of leaves and logs.
        if (level.getBlockState(top.below()).is(BlockTags.LEAVES)
                || level.getBlockState(top.below()).is(BlockTags.LOGS)) {
            setFire(level, top);
        }
        // Skipping leaves, floor is the first position above the ground under any canopy, where
        // plants may stand.
        BlockPos floor = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
        BlockState ground = level.getBlockState(floor.below());
        BlockState cover = level.getBlockState(floor);
        // Cover burns off, the floor catches fire and grass scorches to dirt.
        if (cover.canBeReplaced() && cover.getFluidState().isEmpty() && !cover.isAir()) {
            // Replaceable cover is cleared first so setFire finds air; flag 3 notifies neighbours
            // and sends the change to clients.
            level.setBlock(floor, Blocks.AIR.defaultBlockState(), 3);
        }
        setFire(level, floor);
        if (ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.PODZOL)) {
            // Overall 42% of grass or podzol becomes coarse dirt, 28% becomes dirt and 30% stays.
            if (random.nextFloat() < 0.7f) {
                level.setBlock(floor.below(),
                        random.nextFloat() < 0.6f
                                ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.DIRT.defaultBlockState(),
                        3);
            }
        }
    }

    private static void setFire(ServerLevel level, BlockPos pos) {
        // Fire goes only into air where placement is valid; BaseFireBlock.getState picks the fire
        // variant for the block below.
        if (level.getBlockState(pos).isAir() && BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
            level.setBlock(pos, BaseFireBlock.getState(level, pos), 3);
        }
    }

    // ---- visuals, sound, sync ----

    private static void effects(ServerLevel level, Fire fire) {
        // Runs every 20 ticks for each fire; the front is scanned once for its centroid, bounding
        // box and particles.
        RandomSource random = level.getRandom();
        long sumX = 0, sumZ = 0;
        int count = 0;
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        LongIterator it = fire.front.iterator();
        while (it.hasNext()) {
            long column = it.next();
            int x = AtmosCell.keyX(column);
            int z = AtmosCell.keyZ(column);
            sumX += x;
            sumZ += z;
            count++;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minZ = Math.min(minZ, z);
            maxZ = Math.max(maxZ, z);
            // About one loaded column in four emits smoke and lava particles above its top block.
            if (random.nextInt(4) == 0 && FrontLevels.loaded(level, new BlockPos(x, 0, z))) {
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                        x + 0.5, y + 1.0, z + 0.5, 1, 0.5, 0.5, 0.5, 0.02);
                level.sendParticles(ParticleTypes.LAVA, x + 0.5, y + 0.5, z + 0.5, 1, 0.3, 0.2, 0.3, 0.0);
            }
        }
        if (count == 0) return;
        float cx = (float) sumX / count;
        float cz = (float) sumZ / count;
        // Radius is half the larger bounding-box extent, at least 8; intensity is count/150
        // clamped, so 30 columns give 0.2 and 150 or more give 1.
        float radius = Math.max(8f, Math.max(maxX - minX, maxZ - minZ) * 0.5f);
        float intensity = Mth.clamp(count / 150f, 0.15f, 1f);

        // The centroid may lie outside the burning columns, for example when the front is
        // ring-shaped.
        BlockPos center = BlockPos.containing(cx, 0, cz);

        // In strong wind a large front can throw off a fire whirl.
        AtmosCell cell = FrontLevels.loaded(level, center) ? AtmosphereManager.peekCell(level, center) : null;
        // A whirl needs wind above 7, more than 40 columns and an 8% roll per effects call.
        if (cell != null && cell.windSpeed() > 7f && count > 40 && random.nextFloat() < 0.08f) {
            // The whirl column is the first in set iteration order, not a random pick.
            long column = fire.front.iterator().nextLong();
            int wx = AtmosCell.keyX(column);
            int wz = AtmosCell.keyZ(column);
            if (FrontLevels.loaded(level, new BlockPos(wx, 0, wz))) {
                LightningManager.spawnFireWhirl(level,
                        level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(wx, 0, wz)), 0.7f);
            }
        }

        // Falls back to sea level when the centroid column is unloaded.
        int surfaceY = FrontLevels.loaded(level, center)
                ? level.getHeight(Heightmap.Types.MOTION_BLOCKING, center.getX(), center.getZ())
                : level.getSeaLevel();
        WildfirePayload payload = new WildfirePayload(fire.id, cx, surfaceY, cz, radius, intensity);
        for (ServerPlayer player : level.players()) {
            double dx = player.getX() - cx;
            double dz = player.getZ() - cz;
            double distance = Math.sqrt(dx * dx + dz * dz);
            // The payload reaches players within radius + 600 blocks horizontally whose connection
            // has the channel; the roar and advancement go to players within radius + 40, on every
            // effects call.
            if (distance < radius + 600.0
                    && player.connection != null
                    && player.connection.hasChannel(WildfirePayload.TYPE)) {
                PacketDistributor.sendToPlayer(player, payload, new CustomPacketPayload[0]);
            }
            if (distance < radius + 40.0) {
                FrontAudio.play(player, FrontSounds.WILDFIRE_ROAR, SoundSource.BLOCKS,
                        0.5f + intensity, 0.7f + random.nextFloat() * 0.2f);
                FrontAdvancements.award(player, FrontAdvancements.FIRESTORM);
            }
        }
    }
}
