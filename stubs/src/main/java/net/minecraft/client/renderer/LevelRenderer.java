// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class LevelRenderer {
    private LevelRenderer() {}

    /** Packed light (sky << 20 | block << 4): full sky light at or above the surface, none below; no block light. */
    public static int getLightCoords(Level level, BlockPos pos) {
        int sky = pos.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? 15 : 0;
        return sky << 20;
    }
}
