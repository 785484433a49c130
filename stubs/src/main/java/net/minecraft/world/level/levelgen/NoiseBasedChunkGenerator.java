// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * The overworld's plain terrain: a continent noise gives land (grass over dirt over stone, y 63..~95)
 * and sea whose floor (gravel) falls to about y 0 far from the coast; water fills up to sea level.
 * Nothing is stored: chunks read the rule on demand.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    /**
     * Decoding always throws, unlike Minecraft's codec, which reads a biome source and noise
     * settings.
     */
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = MapCodec.of((g, t) -> {}, t -> {
        throw new IllegalArgumentException("The overworld generator is made by the host, not read");
    });
    public static final int SEA_LEVEL = 63, MIN_Y = -64, HEIGHT = 384;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource) { super(biomeSource); }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    /** Smooth value noise in [0, 1]. */
    public static double noise(long seed, double x, double z) {
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        double fx = x - x0, fz = z - z0;
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = lattice(seed, x0, z0), b = lattice(seed, x0 + 1, z0);
        double c = lattice(seed, x0, z0 + 1), d = lattice(seed, x0 + 1, z0 + 1);
        return (a + (b - a) * fx) * (1 - fz) + (c + (d - c) * fx) * fz;
    }

    private static double lattice(long seed, int x, int z) {
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL;
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (h >>> 11) / (double) (1L << 53);
    }

    /** Continent value in [0, 1]: at least 0.45 is land, below is sea (deep under 0.3). */
    public static double continent(long seed, int x, int z) {
        return 0.6 * noise(seed, x / 512.0, z / 512.0) + 0.3 * noise(seed + 1, x / 128.0, z / 128.0)
                + 0.1 * noise(seed + 2, x / 24.0, z / 24.0);
    }

    @Override
    public int terrainSurface(int x, int z, RandomState randomState) {
        double c = continent(randomState.seed(), x, z);
        return c >= 0.45 ? SEA_LEVEL - 1 + (int) ((c - 0.45) * 60) : SEA_LEVEL - 2 - (int) ((0.45 - c) * 140);
    }

    @Override
    public int terrainTop(int surface) { return Math.max(surface, SEA_LEVEL - 1); }

    @Override
    public BlockState terrainState(int y, int surface) {
        boolean land = surface >= SEA_LEVEL - 1;
        if (y > surface) return y < SEA_LEVEL ? Blocks.WATER.defaultBlockState() : null;
        if (y == surface) return (land ? Blocks.GRASS_BLOCK : Blocks.GRAVEL).defaultBlockState();
        if (y >= surface - 3) return (land ? Blocks.DIRT : Blocks.GRAVEL).defaultBlockState();
        return Blocks.STONE.defaultBlockState();
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
            StructureManager structureManager, ChunkAccess chunk) {
        // Hands back the chunk untouched as an already completed future; Minecraft's generator
        // fills the chunk's blocks from its noise settings.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Does nothing, whereas Minecraft applies its surface rules to the chunk here.
     */
    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {}

    /**
     * No carving happens here; Minecraft's generator carves caves and canyons into the chunk.
     */
    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk) {}

    /**
     * Spawns nothing, unlike Minecraft, which places a chunk's first animals during generation.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {}

    @Override
    public int getGenDepth() { return HEIGHT; }

    @Override
    public int getSeaLevel() { return SEA_LEVEL; }

    @Override
    public int getMinY() { return MIN_Y; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        int s = terrainSurface(x, z, randomState);
        return (type == Heightmap.Types.OCEAN_FLOOR || type == Heightmap.Types.OCEAN_FLOOR_WG ? s : terrainTop(s)) + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        int s = terrainSurface(x, z, randomState);
        BlockState[] states = new BlockState[heightAccessor.getHeight()];
        for (int i = 0; i < states.length; i++) {
            BlockState b = terrainState(heightAccessor.getMinY() + i, s);
            states[i] = b != null ? b : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(heightAccessor.getMinY(), states);
    }

    @Override
    public void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos) {
        result.add("Terrain surface: " + terrainSurface(feetPos.getX(), feetPos.getZ(), randomState));
    }
}
