// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * A 16-wide column of the world. Only blocks that were set are stored (per 16-high section, null =
 * untouched); every other block comes from the generator's plain terrain rule, read on demand.
 */
public class ChunkAccess {
    protected final ChunkPos pos;
    protected final int minY, height;
    protected final ChunkGenerator generator;
    protected final RandomState randomState;
    final BlockState[][] sections;
    private int[] surface;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);

    public ChunkAccess(ChunkPos pos, int minY, int height, ChunkGenerator generator, RandomState randomState) {
        this.pos = pos;
        this.minY = minY;
        this.height = height;
        this.generator = generator;
        this.randomState = randomState;
        this.sections = new BlockState[(height + 15) >> 4][];
    }

    public ChunkPos getPos() { return pos; }

    private int surface(int lx, int lz) {
        if (surface == null) {
            surface = new int[256];
            for (int i = 0; i < 256; i++)
                surface[i] = generator.terrainSurface(pos.getMinBlockX() + (i & 15), pos.getMinBlockZ() + (i >> 4), randomState);
        }
        return surface[lx | lz << 4];
    }

    /** The stored block at local (lx, lz), world y, or null where nothing was set. */
    BlockState stored(int lx, int y, int lz) {
        int i = y - minY;
        if (i < 0 || i >= height) return null;
        BlockState[] s = sections[i >> 4];
        return s == null ? null : s[lx | lz << 4 | (i & 15) << 8];
    }

    public BlockState getBlockState(BlockPos p) { return getBlockState(p.getX() & 15, p.getY(), p.getZ() & 15); }

    public BlockState getBlockState(int lx, int y, int lz) {
        BlockState s = stored(lx, y, lz);
        if (s != null) return s;
        if (y < minY || y >= minY + height) return Blocks.AIR.defaultBlockState();
        BlockState t = generator.terrainState(y, surface(lx, lz));
        return t != null ? t : Blocks.AIR.defaultBlockState();
    }

    /** Stores the block (x and z are taken within the chunk) and returns the previous one; flags are unused here. */
    public BlockState setBlockState(BlockPos p, BlockState state, int flags) {
        int lx = p.getX() & 15, lz = p.getZ() & 15, i = p.getY() - minY;
        if (i < 0 || i >= height) return null;
        BlockState old = getBlockState(lx, p.getY(), lz);
        BlockState[] s = sections[i >> 4];
        if (s == null) s = sections[i >> 4] = new BlockState[4096];
        s[lx | lz << 4 | (i & 15) << 8] = state;
        for (Heightmap h : heightmaps.values()) h.invalidate(lx, lz);
        return old;
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    /** First free y above the column's highest block the type counts, minY when there is none. */
    public int getHeight(Heightmap.Types type, int lx, int lz) {
        return getOrCreateHeightmapUnprimed(type).getFirstAvailable(lx, lz);
    }

    /** Scans the column from its highest possible block down; used to (re)build a heightmap entry. */
    public int scanColumn(int lx, int lz, Predicate<BlockState> counts) {
        int top = Math.max(generator.terrainTop(surface(lx, lz)), minY - 1);
        for (int k = sections.length - 1; k >= 0 && minY + (k << 4) + 15 > top; k--) {
            if (sections[k] == null) continue;
            for (int j = 15; j >= 0; j--) {
                if (sections[k][lx | lz << 4 | j << 8] != null) {
                    top = Math.max(top, minY + (k << 4) + j);
                    break;
                }
            }
        }
        for (int y = Math.min(top, minY + height - 1); y >= minY; y--)
            if (counts.test(getBlockState(lx, y, lz))) return y + 1;
        return minY;
    }
}
