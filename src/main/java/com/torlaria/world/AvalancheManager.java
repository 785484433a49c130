package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.StormType;
import com.torlaria.entity.AvalancheEntity;
import com.torlaria.registry.FrontEntities;
import com.torlaria.util.FrontLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Avalanche decisions: where one would start, and when geology or weather lights the fuse.
 *
 * The start: a spot with real slope (a drop of at least 4 blocks within 6 blocks) on a
 * snowy surface, at least 25 blocks above sea level — the highest such sample wins.
 * Deliberately cheap: a fixed number of samples per trigger, not a scan.
 */
public final class AvalancheManager {
    private AvalancheManager() {}

    private static final int BLIZZARD_CHECK = 1200; // ticks between checks
    private static final int SAMPLES = 48;

    /** A release point: the peak plus the downhill vector to slide along. */
    public record Release(BlockPos pos, double dirX, double dirZ) {}

    /**
     * Returns null when no sample qualifies. The radius must not be negative, or nextInt gets a
     * bound below 1.
     */
    public static Release findRelease(ServerLevel level, BlockPos centre, int radius, RandomSource random) {
        int minHeight = level.getSeaLevel() + 25;
        Release best = null;
        int bestY = Integer.MIN_VALUE;
        for (int i = 0; i < SAMPLES; i++) {
            int x = centre.getX() + random.nextInt(radius * 2 + 1) - radius;
            int z = centre.getZ() + random.nextInt(radius * 2 + 1) - radius;
            if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) {
                continue;
            }
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            // Only a strictly higher column can win, so ties keep the earlier one. This cheap test
            // runs before any block is read.
            if (y < minHeight || y <= bestY) {
                continue;
            }
            // WORLD_SURFACE gives the first free height, so the block under it is the surface.
            if (!snowy(level.getBlockState(new BlockPos(x, y - 1, z)))) {
                continue;
            }
            // Slope: the steepest horizontal drop among 8 directions must be real.
            double bestDrop = 0;
            double dirX = 0;
            double dirZ = 0;
            for (int d = 0; d < 8; d++) {
                double a = d * Math.PI / 4;
                // Samples 6 blocks out at each 45-degree step.
                int sx = Mth.floor(x + Math.cos(a) * 6);
                int sz = Mth.floor(z + Math.sin(a) * 6);
                if (!FrontLevels.loaded(level, new BlockPos(sx, 0, sz))) {
                    continue;
                }
                // The neighbour's height ignores leaves, so a tree beside the peak doesn't hide
                // the drop. Uphill neighbours give a negative drop and are never picked.
                int drop = y - level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sx, sz);
                if (drop > bestDrop) {
                    bestDrop = drop;
                    dirX = Math.cos(a);
                    dirZ = Math.sin(a);
                }
            }
            // A release point stands on the free block above the snow, not in it.
            if (bestDrop >= 4) {
                best = new Release(new BlockPos(x, y, z), dirX, dirZ);
                bestY = y;
            }
        }
        return best;
    }

    private static boolean snowy(BlockState state) {
        return state.is(BlockTags.SNOW) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.POWDER_SNOW);
    }

    /**
     * Unleash an avalanche at the release point. Size is clamped to 0..1 before it
     * scales the slide.
     *
     * @return the sliding mass, or null if the entity couldn't be created
     */
    public static AvalancheEntity release(ServerLevel level, Release release, float size) {
        // create may fail and return null. The caller then gets null and nothing spawns.
        AvalancheEntity slide = FrontEntities.AVALANCHE.get().create(level, EntitySpawnReason.EVENT);
        if (slide == null) {
            return null;
        }
        slide.setPos(release.pos().getX() + 0.5, release.pos().getY(), release.pos().getZ() + 0.5);
        // Grows from 6 at size 0 to 18 at size 1.
        slide.setup(release.dirX(), release.dirZ(), 6f + 12f * Mth.clamp(size, 0f, 1f));
        level.addFreshEntity(slide);
        return slide;
    }

    // ---- triggers ----

    /** Rolls the chance (scaled by the avalanche frequency) and starts a slide near the spot if one fits. */
    public static void shock(ServerLevel level, BlockPos at, int radius, float chance) {
        if (!FrontConfig.COMMON.avalanchesEnabled.get()) {
            return;
        }
        // A product of 1 or more always passes, and zero never does.
        if (level.getRandom().nextFloat() >= chance * FrontApi.frequency(level, DisasterKind.AVALANCHE)) {
            return;
        }
        Release release = findRelease(level, at, radius, level.getRandom());
        // The spot is searched first, and the start is vetoed only if one was found.
        if (release != null && FrontApi.naturalStart(level, DisasterKind.AVALANCHE, at)) {
            // At strength 1 the size is 0.6..1.0, which is a slide of 13.2..18. Values above 1 are
            // clamped in release, so they all give 18.
            release(level, release, Math.min(1.5f, (0.6f + level.getRandom().nextFloat() * 0.4f)
                    * FrontApi.strength(level, DisasterKind.AVALANCHE)));
        }
    }

    /** A quake shakes the snow loose off the hills around each player within its reach. */
    public static void earthquake(ServerLevel level, BlockPos epicentre, float magnitude) {
        if (!FrontConfig.COMMON.avalanchesEnabled.get() || magnitude < 4.5f) {
            return;
        }
        float radius = Seismic.radius(magnitude);
        // Magnitude 6 gives 0.5, and 7.2 or more is capped at 0.9.
        float chance = Mth.clamp((magnitude - 4.5f) / 3f, 0f, 0.9f);
        for (ServerPlayer player : level.players()) {
            // Each player in reach rolls separately, so players close together can set off several
            // slides.
            if (player.distanceToSqr(Vec3.atCenterOf(epicentre)) < radius * radius) {
                shock(level, player.blockPosition(), 64, chance);
            }
        }
    }

    /** The chain: a strong blizzard over players rolls for an avalanche. */
    public static void tick(ServerLevel level) {
        if (!FrontConfig.COMMON.avalanchesEnabled.get() || level.getGameTime() % BLIZZARD_CHECK != 0) {
            return;
        }
        if (!AtmosphereManager.isSimulated(level)) {
            return;
        }
        for (StormRecord storm : AtmosphereManager.data(level).storms()) {
            if (storm.type != StormType.BLIZZARD || storm.intensity < 0.4f) {
                continue;
            }
            for (ServerPlayer player : level.players()) {
                double dx = player.getX() - storm.x;
                double dz = player.getZ() - storm.z;
                if (dx * dx + dz * dz < storm.radius * storm.radius) {
                    // Intensity 0.4 gives a 0.06 chance per player per check.
                    shock(level, player.blockPosition(), 64, 0.15f * storm.intensity);
                }
            }
        }
    }
}
