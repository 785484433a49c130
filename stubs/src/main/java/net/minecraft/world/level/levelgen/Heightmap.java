// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Per chunk column: the first free y above the highest block the type counts (minY when none). */
public class Heightmap {
    private static final int UNKNOWN = Integer.MIN_VALUE;

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(Types::blocksMotion),
        OCEAN_FLOOR(Types::blocksMotion),
        MOTION_BLOCKING(s -> blocksMotion(s) || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (blocksMotion(s) || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) { this.counts = counts; }

        private static boolean blocksMotion(BlockState s) {
            return !s.isAir() && !s.canBeReplaced() && s.getFluidState().isEmpty();
        }
    }

    private final ChunkAccess chunk;
    private final Types type;
    private final int[] heights = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(heights, UNKNOWN);
    }

    /** Notes a block at local (x, y, z); returns true when the column's height changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int i = (x & 15) | (z & 15) << 4;
        // While a column is unknown, update reports no change, even for a block above it, and
        // losing the top block only marks it unknown for getFirstAvailable to rescan; Minecraft's
        // Heightmap always holds a height and scans down at once.
        if (heights[i] == UNKNOWN) return false;
        if (y + 1 > heights[i] && type.counts.test(state)) {
            heights[i] = y + 1;
            return true;
        }
        if (y + 1 == heights[i] && !type.counts.test(state)) {
            heights[i] = UNKNOWN;
            return true;
        }
        return false;
    }

    public void invalidate(int x, int z) { heights[(x & 15) | (z & 15) << 4] = UNKNOWN; }

    public int getFirstAvailable(int x, int z) {
        int i = (x & 15) | (z & 15) << 4;
        if (heights[i] == UNKNOWN) heights[i] = chunk.scanColumn(x & 15, z & 15, type.counts);
        return heights[i];
    }
}
