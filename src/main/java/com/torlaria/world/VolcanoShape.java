package com.torlaria.world;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The volcano's cone: a cone crowned by a crater bowl around a lava lake,
 * with radial gullies on the flanks and layered rock materials. Columns are
 * filled on top of the existing terrain.
 */
public final class VolcanoShape {
    /** Cone radius. */
    public static final int RADIUS = 60;
    /** Apex height above the base. */
    public static final int HEIGHT = 72;
    /** Crater radius. */
    public static final int CRATER_RADIUS = 11;
    /** Lake surface sits this far below the rim lip. */
    private static final int LAKE_DEPTH = 10;
    /** Block flags for per-column fills (send to clients, no neighbour updates). */
    public static final int WORLDGEN_FLAGS = Block.UPDATE_CLIENTS;

    private VolcanoShape() {}

    public static int rimY(int baseY) {
        // With the cone numbers the rim sits about 55 above base: 72 × (1 − 11/60)^1.35 ≈ 54.8,
        // which rounds to 55.
        return baseY + (int) Math.round(profile(CRATER_RADIUS));
    }

    public static int lakeY(int baseY) {
        // So the lake surface is about 45 above base.
        return rimY(baseY) - LAKE_DEPTH;
    }

    /** Cone height above base at distance d from the centre. */
    private static double profile(double d) {
        // The max keeps the pow base non-negative, because a negative base with a fractional
        // exponent gives NaN. The profile is HEIGHT at the centre and 0 from RADIUS outward.
        return HEIGHT * Math.pow(Math.max(0.0, 1.0 - d / RADIUS), 1.35);
    }

    /**
     * Deterministic radial gullies: they fade in away from the crater and
     * fade out toward the foot of the cone.
     */
    private static double gullies(long seed, double a, double d) {
        // The low 16 bits of the seed pick a phase in 0..2π, so each seed turns the gully pattern
        // to a different angle.
        double phase = ((seed & 0xFFFFL) / 65535.0) * Math.PI * 2.0;
        double ridges = Math.sin(7.0 * a + phase) * 0.6 + Math.sin(13.0 * a - phase * 1.7 + d * 0.05) * 0.4;
        // Gullies cut at most 3.5 blocks. Their depth ramps up linearly to full at d = 36 and
        // falls to zero at RADIUS.
        return ridges * 3.5 * Math.min(1.0, d / 36.0) * (1.0 - d / RADIUS);
    }

    /**
     * The generated surface y at base-local (dx, dz).
     * {@link Integer#MIN_VALUE} = outside the cone.
     */
    public static int surfaceY(int baseY, long seed, int dx, int dz) {
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d >= RADIUS) return Integer.MIN_VALUE;
        // Inside the crater the cone profile is ignored. The bowl rises as t^4 from lake − 4 at
        // the centre to the rim height at the crater edge, floored at lake − 3, so the lava lake
        // is at most three blocks deep.
        if (d < CRATER_RADIUS) {
            int lake = lakeY(baseY);
            int rim = rimY(baseY);
            double t = d / CRATER_RADIUS;
            double wall = (lake - 4) + (rim - (lake - 4)) * Math.pow(t, 4.0);
            return (int) Math.round(Math.max(lake - 3, wall));
        }
        double a = Math.atan2(dz, dx);
        return baseY + (int) Math.round(profile(d) + gullies(seed, a, d));
    }

    /** Narrow angular streaks of older lava flows. */
    private static boolean oldFlow(long seed, double a, double d) {
        // Bits 16–31 give the flow streaks a phase independent of the gullies.
        double phase = (((seed >>> 16) & 0xFFFFL) / 65535.0) * Math.PI * 2.0;
        return Math.sin(9.0 * a + phase + d * 0.02) > 0.86;
    }

    /** Position scatter for layered materials — spatially uncorrelated with the gullies. */
    private static double scatter(long seed, int x, int y, int z) {
        // The same seed and position always give the same value, so regenerating a column repeats
        // its materials.
        long r = seed ^ ((long) x * -7046029254386353131L)
                        ^ ((long) y * -4417276706812531889L)
                        ^ ((long) z * 1609587929392839161L);
        r ^= r >>> 31;
        r *= -4658895280553007687L;
        r ^= r >>> 29;
        // The top 53 bits are scaled to [0, 1).
        return (r >>> 11) * (1.0 / (1L << 53));
    }

    /** Surface rock: darkest near the crater and along old flows, looser material on the lower skirt. */
    private static BlockState surfaceMaterial(long seed, int x, int y, int z, double d, double a) {
        double r = scatter(seed, x, y, z);
        // One scatter roll picks the mix by thresholds. Within 19 of the centre that is 10% magma,
        // 50% blackstone and 40% basalt.
        if (d < 19.0) {
            return r < 0.10 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                 : r < 0.60 ? Blocks.BLACKSTONE.defaultBlockState()
                 : Blocks.BASALT.defaultBlockState();
        }
        if (oldFlow(seed, a, d)) {
            return r < 0.80 ? Blocks.BASALT.defaultBlockState()
                            : Blocks.BLACKSTONE.defaultBlockState();
        }
        // The loose skirt starts at 0.72 × 60 = 43.2 blocks out.
        if (d > RADIUS * 0.72) {
            return r < 0.45 ? Blocks.COARSE_DIRT.defaultBlockState()
                 : r < 0.75 ? Blocks.GRAVEL.defaultBlockState()
                 : Blocks.STONE.defaultBlockState();
        }
        return r < 0.50 ? Blocks.TUFF.defaultBlockState()
             : r < 0.80 ? Blocks.ANDESITE.defaultBlockState()
             : Blocks.STONE.defaultBlockState();
    }

    private static BlockState innerMaterial(long seed, int x, int y, int z) {
        return scatter(seed, x, y, z) < 0.30 ? Blocks.TUFF.defaultBlockState()
                                              : Blocks.STONE.defaultBlockState();
    }

    /**
     * Fill one column of the cone from just below the lower of ground and base
     * up to the surface, fill the crater with lava, then clear the space above.
     * Below the pre-existing ground, solid blocks are kept except in the top
     * few layers. Returns the number of blocks changed.
     */
    public static int fillColumn(WorldGenLevel level, int centreX, int centreZ, int baseY,
                                 long seed, int x, int z, int ground, int flags) {
        int dx = x - centreX, dz = z - centreZ;
        int top = surfaceY(baseY, seed, dx, dz);
        if (top == Integer.MIN_VALUE) return 0;
        double d = Math.sqrt(dx * dx + dz * dz);
        double a = Math.atan2(dz, dx);
        boolean crater = d < CRATER_RADIUS;
        int n = 0;
        // Starting three below the lower of ground and base seats the cone with no gap where the
        // terrain dips below base.
        int lo = Math.min(ground, baseY) - 3;
        for (int y = lo; y <= top; y++) {
            BlockPos at = new BlockPos(x, y, z);
            // In the crater the three blocks under the surface (top − 3 to top − 1) are magma.
            BlockState mat = y == top
                    ? surfaceMaterial(seed, x, y, z, d, a)
                    : crater && y > top - 4 ? Blocks.MAGMA_BLOCK.defaultBlockState()
                                            : innerMaterial(seed, x, y, z);
            // Existing solid blocks below the ground are kept. The top four layers (top − 3 up to
            // top) are always overwritten.
            if (y < ground && !level.getBlockState(at).isAir() && y < top - 3) continue;
            level.setBlock(at, mat, flags);
            n++;
        }
        int lake = lakeY(baseY);
        if (crater) {
            // Top is at least lake − 3 in the crater, so this lays at most three layers of lava.
            // Near the rim, where top is above the lake, it lays none.
            for (int y = top + 1; y <= lake; y++) {
                level.setBlock(new BlockPos(x, y, z), Blocks.LAVA.defaultBlockState(), flags);
                n++;
            }
        }
        // The crater is cleared up to 12 above the rim; the flanks up to 14 above their own
        // surface.
        int airTo = crater ? rimY(baseY) + 12 : top + 14;
        // Clearing starts just above the higher of surface and lava, so the lake is never removed.
        for (int y = Math.max(top, crater ? lake : top) + 1; y <= airTo; y++) {
            BlockPos at = new BlockPos(x, y, z);
            BlockState cur = level.getBlockState(at);
            if (cur.isAir()) continue;
            // The crater is cleared completely; on the flanks only trees and
            // replaceable blocks are removed.
            if (crater || cur.is(BlockTags.LOGS) || cur.is(BlockTags.LEAVES) || cur.canBeReplaced()) {
                level.setBlock(at, Blocks.AIR.defaultBlockState(), flags);
                n++;
            }
        }
        return n;
    }

    /** Clearance check so the generated cone never clips the build ceiling. */
    public static int clampBase(int baseY, int minY, int maxY) {
        // The base stays at least 8 above the world floor and the apex at least 20 below the
        // ceiling.
        return Mth.clamp(baseY, minY + 8, maxY - HEIGHT - 20);
    }
}
