/*
 * Tells whether a block column is loaded; on a server level it also requires the neighbouring
 * chunk across any chunk edge the column sits on, while other level readers fall back to
 * hasChunkAt.
 */
package com.torlaria.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;

public final class FrontLevels {
    private FrontLevels() {
    }

    public static boolean loaded(LevelReader level, BlockPos pos) {
        return loaded(level, pos.getX(), pos.getZ());
    }

    public static boolean loaded(LevelReader level, int x, int z) {
        if (level instanceof ServerLevel server) {
            ServerChunkCache chunks = server.getChunkSource();
            // Shift and mask floor negative coordinates, so x = -1 gives chunk -1 and local 15,
            // while x = 32 gives local 0 and also checks chunk 1's western neighbour, chunk 0.
            int cx = x >> 4;
            int cz = z >> 4;
            if (chunks.getChunkNow(cx, cz) == null) {
                return false;
            }
            int lx = x & 15;
            int lz = z & 15;
            if ((lx == 0 && chunks.getChunkNow(cx - 1, cz) == null)
                    || (lx == 15 && chunks.getChunkNow(cx + 1, cz) == null)) {
                return false;
            }
            return (lz != 0 || chunks.getChunkNow(cx, cz - 1) != null)
                    && (lz != 15 || chunks.getChunkNow(cx, cz + 1) != null);
        }
        return level.hasChunkAt(x, z);
    }
}
