package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.block.MeteoriteBlock;
import com.torlaria.entity.MeteorEntity;
import com.torlaria.entity.PhenomenonEntity;
import com.torlaria.network.MeteorImpactPayload;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.util.FrontLevels;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Meteor strikes and meteor showers. A strike blasts nearby entities and, when
 * block damage is enabled, carves a crater — a bowl, a hot meteorite core and a
 * scatter of ejecta — that grows over several ticks within a per-tick block
 * budget instead of appearing all at once.
 *
 * <p>While a meteor shower is falling the strike chance is raised. A shower can
 * come from a deterministic per-night roll or be forced for a number of ticks.
 */
public final class MeteorManager {

    /** Strike-roll cadence (ticks); the per-roll chance is scaled to match the daily rate. */
    private static final int CHECK_INTERVAL = 600;

    /** Falling speed, blocks/tick. */
    private static final double SPEED = 2.4;

    /** Pending crater work per dimension. */
    private static final Map<ResourceKey<Level>, Deque<Crater>> JOBS = new HashMap<>();

    /** Forced meteor shower per dimension → the game time it lasts until. */
    private static final Map<ResourceKey<Level>, Long> SHOWER_FORCED_UNTIL = new HashMap<>();

    private MeteorManager() {}

    /**
     * Craters in progress stop where they are, and any forced shower ends.
     */
    public static void clear() {
        JOBS.clear();
        SHOWER_FORCED_UNTIL.clear();
    }

    /**
     * Advances pending craters and, every {@link #CHECK_INTERVAL} ticks, rolls for a
     * strike 50–180 blocks from each non-spectator player.
     */
    public static void tick(ServerLevel level) {
        Deque<Crater> jobs = JOBS.get(level.dimension());
        if (jobs != null && !jobs.isEmpty()) {
            int budget = FrontConfig.COMMON.meteorBlocksPerTick.get();
            while (budget > 0 && !jobs.isEmpty()) {
                Crater job = jobs.peek();
                // A column can cost more than the budget left, so the returned budget may be
                // negative. That ends the loop. Leftover budget moves on to the next crater in the
                // queue.
                budget = job.carve(level, budget);
                // Craters are worked strictly in queue order. A crater leaves the queue only after
                // its core is placed.
                if (job.done()) jobs.poll();
            }
        }

        if (!FrontConfig.COMMON.meteorsEnabled.get()) return;
        if (level.getGameTime() % CHECK_INTERVAL != 0) return;
        // Spreads the daily chance over the 40 rolls in a 24000-tick day. A daily chance of 0.5
        // gives 0.5 * 600 / 24000 = 0.0125 per roll, before the frequency factor.
        double chance = FrontConfig.COMMON.meteorChancePerDay.get() * CHECK_INTERVAL / 24000.0
                * FrontApi.frequency(level, DisasterKind.METEOR);
        // During a shower the strike chance is quadrupled.
        if (showerIntensity(level) > 0f) chance *= 4.0;

        RandomSource random = level.getRandom();
        for (ServerPlayer player : level.players()) {
            // Each player rolls on their own, so several players can each bring a strike in the
            // same roll.
            if (player.isSpectator() || random.nextDouble() >= chance) continue;
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = 50 + random.nextDouble() * 130;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            // The column must be loaded before the heightmap is read.
            if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
            BlockPos target = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
            if (!FrontApi.naturalStart(level, DisasterKind.METEOR, target)) continue;
            // A rolled 4 at strength 1.5 gives 6. The clamp keeps the result in 2..24 whatever the
            // strength.
            int size = Mth.clamp(Math.round(rollSize(random) * FrontApi.strength(level, DisasterKind.METEOR)),
                    2, 24);
            launch(level, player, target, size);
        }
    }

    /**
     * Impact radius rolled by weighted chance: most falls are small, some are
     * medium, and the rest use the configured maximum.
     */
    private static int rollSize(RandomSource random) {
        int max = FrontConfig.COMMON.meteorMaxCraterRadius.get();
        double r = random.nextDouble();
        // With a configured maximum below 3, even small falls are cut to the maximum.
        if (r < 0.65) return Math.min(max, 3 + random.nextInt(2));   // small crater
        if (r < 0.93) return Math.min(max, 6 + random.nextInt(2));   // big bowl
        return max;                                                   // the worst of it
    }

    /**
     * Drops one meteor falling over {@code watcher}'s position, aimed at
     * {@code target}. Returns the entity, or {@code null} if the spot isn't
     * entity-ticking.
     */
    public static MeteorEntity launch(ServerLevel level, net.minecraft.world.entity.Entity watcher,
                                       BlockPos target, int radius) {
        return launch(level, watcher.position(), target, radius);
    }

    /**
     * Drops one meteor whose fall starts over {@code overhead}'s column, aimed at
     * {@code target}. Returns the entity, or {@code null} if the launch spot or the
     * target isn't entity-ticking.
     */
    public static MeteorEntity launch(ServerLevel level, Vec3 overhead, BlockPos target, int radius) {
        MeteorEntity meteor = FrontEntities.METEOR.get().create(level, EntitySpawnReason.EVENT);
        if (meteor == null) return null;
        RandomSource random = level.getRandom();
        // Start high up near the overhead point. If the drop is too straight-down to
        // show any fall, move the start sideways so there's always a visible arc.
        double startY = Math.min(level.getMaxY() - 4, target.getY() + 230);
        double sx = overhead.x + (random.nextDouble() - 0.5) * 60;
        double sz = overhead.z + (random.nextDouble() - 0.5) * 60;
        double hx = target.getX() - sx;
        double hz = target.getZ() - sz;
        double horizontal = Math.sqrt(hx * hx + hz * hz);
        // The random offset from the overhead point is at most 30 per axis. If that start lies
        // within 60 blocks of the target, it is moved onto an 80-block ring around the target
        // instead.
        if (horizontal < 60) {
            double angle = random.nextDouble() * Math.PI * 2;
            sx = target.getX() + Math.cos(angle) * 80;
            sz = target.getZ() + Math.sin(angle) * 80;
        }
        // The entity already exists at this point, so it is discarded rather than left behind when
        // either spot isn't ticking.
        if (!level.isPositionEntityTicking(BlockPos.containing(sx, 0, sz))
                || !level.isPositionEntityTicking(target)) {
            meteor.discard();
            return null;
        }
        meteor.setPos(sx, startY, sz);
        meteor.launch(Vec3.atCenterOf(target), radius, SPEED);
        level.addFreshEntity(meteor);
        return meteor;
    }

    /**
     * Forces / extends a meteor shower in {@code level} for {@code ticks}; zero or
     * less ends a forced shower. A forced shower is still limited to night, but
     * skips the natural roll and its config and disaster checks.
     */
    public static void forceShower(ServerLevel level, int ticks) {
        // The end is set to now plus ticks, replacing any earlier end, so a shorter call can cut a
        // forced shower short.
        if (ticks <= 0) SHOWER_FORCED_UNTIL.remove(level.dimension());
        else SHOWER_FORCED_UNTIL.put(level.dimension(), level.getGameTime() + ticks);
    }

    /**
     * [0,1] how hard a meteor shower is falling in {@code level}: 0 in daylight or
     * when disabled, the night factor while a shower is forced, otherwise scaled by
     * a deterministic roll per night (some nights have a shower, most don't).
     */
    public static float showerIntensity(ServerLevel level) {
        float night = AuroraState.night(AtmosphereManager.timeOfDay(level));
        if (night <= 0f) return 0f;
        // A forced shower is on regardless of the natural roll; expired entries are dropped.
        Long forcedUntil = SHOWER_FORCED_UNTIL.get(level.dimension());
        if (forcedUntil != null) {
            // A forced shower returns the night factor even when meteors are disabled. An expired
            // entry is only removed here, when it is next read.
            if (forcedUntil > level.getGameTime()) return night;
            SHOWER_FORCED_UNTIL.remove(level.dimension());
        }
        if (!FrontConfig.COMMON.meteorsEnabled.get()
                || !FrontApi.allowed(level, DisasterKind.METEOR_SHOWER, null)) return 0f;
        // The index ticks over when the clock reaches 12000 (mod 24000), not at 0, so an evening
        // and the morning after it share one index and get one roll.
        long nightIndex = Math.floorDiv(level.getOverworldClockTime() + 12000L, 24000L);
        // Seed and night index are hashed so every call during the same night, in any tick or
        // after a restart, gets the same roll without storing state.
        long h = level.getSeed() * 2685821657736338717L ^ nightIndex * -7046029254386353131L ^ 0x5DEECE66DL;
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        h ^= h >>> 32;
        // The top 53 bits scaled by 2^-53 give a roll in [0, 1).
        double roll = (h >>> 11) * (1.0 / (1L << 53));
        double chance = FrontConfig.COMMON.meteorShowerChancePerNight.get();
        if (roll >= chance) return 0f;
        // Intensity runs from 1.0 at roll 0 down toward 0.4 as the roll nears the chance. With
        // chance 0.1 and roll 0.05 it is 0.4 + 0.6 * 0.5 = 0.7, times the night factor.
        return (float) ((0.4 + 0.6 * (1.0 - roll / chance)) * night);
    }

    /** Detonates a strike at {@code at}: blast + spectacle, and (if enabled) the carve. */
    public static void impact(ServerLevel level, BlockPos at, int radius) {
        radius = Mth.clamp(radius, 1, 24);
        Vec3 c = Vec3.atCenterOf(at);
        // Sound and particles always play, even when the land isn't reshaped.
        level.playSound(null, at, FrontSounds.METEOR_IMPACT.get(), SoundSource.WEATHER,
                16f + radius * 2f, 0.55f + level.getRandom().nextFloat() * 0.1f);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                c.x, c.y + 1, c.z, 1 + radius / 4, radius * 0.3, 0.5, radius * 0.3, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                c.x, c.y + 2, c.z, 60 + radius * 20, radius * 0.6, radius * 0.4, radius * 0.6, 0.08);
        level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE,
                c.x, c.y + 1, c.z, 10 + radius * 4, radius * 0.4, 0.5, radius * 0.4, 0.02);
        level.sendParticles(ParticleTypes.LAVA,
                c.x, c.y + 1, c.z, 20 + radius * 6, radius * 0.5, 0.5, radius * 0.5, 0.0);
        level.sendParticles(ParticleTypes.FLAME,
                c.x, c.y + 1, c.z, 40 + radius * 10, radius * 0.7, 1.0, radius * 0.7, 0.15);
        blast(level, c, radius);
        // Players within sight of the burst get the advancement and, if their client
        // has the channel, the impact payload.
        double seen = 200.0 + radius * 10.0;
        for (ServerPlayer player : level.players()) {
            double d = player.position().distanceTo(c);
            if (d < seen) {
                FrontAdvancements.award(player, FrontAdvancements.IMPACT);
                if (player.connection != null && player.connection.hasChannel(MeteorImpactPayload.TYPE)) {
                    PacketDistributor.sendToPlayer(player,
                            new MeteorImpactPayload((float) c.x, (float) c.y, (float) c.z, radius));
                }
            }
        }
        // The impact shakes nearby slopes, harder for bigger strikes.
        AvalancheManager.shock(level, at, 48 + radius * 3, Math.min(0.9f, radius / 12f));
        // With block damage off there is no crater, only a hot meteorite left on top.
        if (FrontConfig.COMMON.stormBlockDamageEnabled.get()) {
            WildfireManager.maybeIgnite(level, at.above());
            // Block damage happens later: this crater is carved a budget at a time over the next
            // ticks.
            JOBS.computeIfAbsent(level.dimension(), d -> new ArrayDeque<>())
                    .add(new Crater(at, radius, level.getRandom().nextLong()));
        } else {
            // A landed rock you can still walk to and pick up.
            BlockPos rest = at.above();
            if (level.getBlockState(rest).canBeReplaced()) {
                level.setBlockAndUpdate(rest, hotMeteorite());
            }
        }
    }

    /** Blast push, damage and ignition for entities around the impact. */
    private static void blast(ServerLevel level, Vec3 c, int radius) {
        // Radius 4 reaches 16 blocks.
        double reach = radius * 3.0 + 4.0;
        AABB box = new AABB(c, c).inflate(reach);
        for (net.minecraft.world.entity.Entity e : level.getEntities((net.minecraft.world.entity.Entity) null,
                box, candidate -> !(candidate instanceof PhenomenonEntity) && !candidate.isSpectator())) {
            if (e instanceof Player p && p.isCreative()) continue;
            Vec3 d = e.position().subtract(c);
            double dist = d.length();
            // The box is a cube; this keeps only entities inside the sphere.
            if (dist > reach) continue;
            // k is 1 at the centre and falls to 0 at the edge of reach.
            double k = 1.0 - dist / reach;
            // Close to the centre the offset is too short to normalise, so the push goes straight
            // up.
            Vec3 out = dist < 0.1 ? new Vec3(0, 1, 0) : d.normalize();
            e.push(out.x * k * 2.0, 0.4 + k * 1.2, out.z * k * 2.0);
            // Marks the entity so the new motion is sent to clients.
            e.hurtMarked = true;
            e.hurtServer(level, FrontDamageTypes.source(level, FrontDamageTypes.METEOR),
                    (float) ((radius * 2.5 + 4.0) * k));
            e.igniteForSeconds((float) (3 + 5 * k));
        }
    }

    private static BlockState hotMeteorite() {
        return FrontBlocks.METEORITE.get().defaultBlockState().setValue(MeteoriteBlock.HOT, true);
    }

    /**
     * One crater, carved a little more each tick. Each column is settled once:
     * inside the radius the bowl is cleared and its floor shaped, beyond it the
     * ejecta lands, the ground is singed and fires may catch. Once every column is
     * done, a cluster of hot meteorite blocks is placed at the centre.
     */
    private static final class Crater {
        private final BlockPos centre;
        private final int radius;
        private final RandomSource random;
        private final List<int[]> columns = new ArrayList<>();
        private int next;
        private boolean coreDone;

        Crater(BlockPos centre, int radius, long seed) {
            this.centre = centre;
            this.radius = radius;
            this.random = RandomSource.create(seed);
            // Radius 5 gives reach 11. The bowl covers 0–5, ejecta 5–7 and singeing 7–11.
            int reach = (int) Math.ceil(radius * 2.2);
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    // Only columns inside a circle are kept, listed row by row, so the crater
                    // grows in bands from one side.
                    if (dx * dx + dz * dz <= reach * reach) {
                        columns.add(new int[] {dx, dz});
                    }
                }
            }
        }

        boolean done() {
            return coreDone;
        }

        /** Settles columns until the budget runs out; returns the budget left. */
        int carve(ServerLevel level, int budget) {
            while (budget > 0 && next < columns.size()) {
                int[] cell = columns.get(next++);
                budget -= column(level, cell[0], cell[1]);
            }
            // The core is placed as soon as the last column is settled, even if no budget is left.
            if (next >= columns.size() && !coreDone) {
                placeCore(level);
                coreDone = true;
            }
            return budget;
        }

        private double depth() {
            return radius * 0.55;
        }

        /** Bowl floor height (y) at horizontal distance {@code d} from the centre. */
        private int floorAt(double d) {
            double t = Math.min(1.0, d / radius);
            // The floor is a parabola that is deepest at the centre and meets the impact height at
            // the radius. For radius 8: depth is 4.4, so the centre is 4 below and d = 4 is
            // round(4.4 * 0.75) = 3 below.
            return centre.getY() - (int) Math.round(depth() * (1.0 - t * t));
        }

        /** Returns how many blocks this column changed, plus one (for budgeting). */
        private int column(ServerLevel level, int dx, int dz) {
            int x = centre.getX() + dx;
            int z = centre.getZ() + dz;
            // An unloaded column costs 1 and is skipped for good; it is never revisited.
            if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) return 1;
            double d = Math.sqrt(dx * dx + dz * dz);
            // The y of the topmost motion-blocking block.
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            int changed = 1;

            if (d <= radius) {
                int floor = floorAt(d);
                // Clear a dome above the floor, but never above the column's surface.
                int top = Math.min(surface, centre.getY() + (int) Math.sqrt(Math.max(0.0, radius * radius - d * d)) + 2);
                for (int y = floor + 1; y <= top; y++) {
                    if (clear(level, new BlockPos(x, y, z))) changed++;
                }
                BlockPos floorPos = new BlockPos(x, floor, z);
                // Scorch the floor block if it may be broken; air, fluids, block
                // entities and unbreakable blocks are left as they are.
                if (replaceable(level, floorPos)) {
                    level.setBlock(floorPos, scorched(), 3);
                    changed++;
                }
                if (random.nextFloat() < 0.08f) changed += fire(level, floorPos.above());
            } else if (d <= radius * 1.4) {
                // Ejecta: a thin tapering scatter, fading toward the outer rim.
                int height = (int) Math.round(radius * 0.28 * (1.0 - (d - radius) / (radius * 0.4)));
                for (int i = 1; i <= height; i++) {
                    BlockPos pos = new BlockPos(x, surface + i, z);
                    // A pile stops at the first solid block, so it never buries anything.
                    if (!level.getBlockState(pos).canBeReplaced()) break;
                    if (!level.getFluidState(pos).isEmpty()) break; // no ejecta piled into fluid
                    // Only the top block of the pile triggers neighbour updates.
                    level.setBlock(pos, ejecta(), i == height ? 3 : 18);
                    changed++;
                }
                if (random.nextFloat() < 0.06f) {
                    changed += fire(level, new BlockPos(x, surface + Math.max(1, height + 1), z));
                }
            } else {
                // Singeing beyond the rim: turn grass and dirt coarse.
                BlockPos top = new BlockPos(x, surface, z);
                BlockState state = level.getBlockState(top);
                if ((state.is(Blocks.GRASS_BLOCK) || state.is(BlockTags.DIRT))
                        && random.nextFloat() < 0.35f) {
                    level.setBlock(top, Blocks.COARSE_DIRT.defaultBlockState(), 3);
                    changed++;
                }
                // Occasionally drop a stray ejecta block (never onto fluid),
                // otherwise maybe start a small fire.
                if (random.nextFloat() < 0.04f && level.getBlockState(top.above()).canBeReplaced()
                        && level.getFluidState(top.above()).isEmpty()) {
                    level.setBlock(top.above(), ejecta(), 3);
                    changed++;
                } else if (random.nextFloat() < 0.03f) {
                    changed += fire(level, top.above());
                }
            }
            return changed;
        }

        /** The meteorite core: the impact cell plus a scatter of neighbours. */
        private void placeCore(ServerLevel level) {
            // The core starts one block above the bowl's lowest point.
            int floor = floorAt(0) + 1;
            // Core size is 1 block up to radius 3, 4 up to radius 7, and 10 beyond that.
            int count = radius <= 3 ? 1 : radius <= 7 ? 4 : 10;
            BlockPos base = new BlockPos(centre.getX(), floor, centre.getZ());
            List<BlockPos> placed = new ArrayList<>();
            placed.add(base);
            setCore(level, base);
            int attempts = 0;
            // Tries are capped at eight per wanted block, so a crowded spot can end with fewer
            // core blocks.
            while (placed.size() < count && attempts++ < count * 8) {
                BlockPos from = placed.get(random.nextInt(placed.size()));
                net.minecraft.core.Direction dir = net.minecraft.core.Direction.values()[random.nextInt(net.minecraft.core.Direction.values().length)];
                // The cluster never grows downward into the scorched floor, nor up out of the bowl.
                if (dir == net.minecraft.core.Direction.DOWN) continue;
                BlockPos pos = from.relative(dir);
                if (placed.contains(pos) || pos.getY() >= centre.getY()) continue;
                if (setCore(level, pos)) placed.add(pos);
            }
        }

        private static boolean setCore(ServerLevel level, BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            // Only air or replaceable blocks take a core block; anything solid is skipped.
            if (!state.canBeReplaced() && !state.isAir()) return false;
            level.setBlock(pos, hotMeteorite(), 3);
            return true;
        }

        /** Melted floor material over the bowl. */
        private BlockState scorched() {
            float r = random.nextFloat();
            if (r < 0.45f) return Blocks.BLACKSTONE.defaultBlockState();
            if (r < 0.7f) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
            if (r < 0.85f) return Blocks.MAGMA_BLOCK.defaultBlockState();
            return Blocks.COARSE_DIRT.defaultBlockState();
        }

        /** Ejecta: coarse dirt, gravel, cobblestone or blackstone. */
        private BlockState ejecta() {
            float r = random.nextFloat();
            if (r < 0.4f) return Blocks.COARSE_DIRT.defaultBlockState();
            if (r < 0.65f) return Blocks.GRAVEL.defaultBlockState();
            if (r < 0.85f) return Blocks.COBBLESTONE.defaultBlockState();
            return Blocks.BLACKSTONE.defaultBlockState();
        }

        /**
         * Whether the crater may tear a block down: never block entities, never
         * unbreakable blocks, and never anything holding fluid.
         */
        private static boolean breakable(ServerLevel level, BlockPos pos, BlockState state) {
            // A negative destroy speed marks an unbreakable block.
            return !state.hasBlockEntity()
                    && state.getDestroySpeed(level, pos) >= 0.0f
                    && state.getFluidState().isEmpty();
        }

        private static boolean clear(ServerLevel level, BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || !breakable(level, pos, state)) return false;
            // Flags 18 send the change to clients without a neighbour update for each cleared
            // block.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 18);
            return true;
        }

        private static boolean replaceable(ServerLevel level, BlockPos pos) {
            BlockState state = level.getBlockState(pos);
            return !state.isAir() && breakable(level, pos, state);
        }

        private static int fire(ServerLevel level, BlockPos pos) {
            // Fire goes only into air where a fire block can stand.
            if (level.getBlockState(pos).isAir()
                    && BaseFireBlock.canBePlacedAt(level, pos, net.minecraft.core.Direction.UP)) {
                level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
                return 1;
            }
            return 0;
        }
    }
}
