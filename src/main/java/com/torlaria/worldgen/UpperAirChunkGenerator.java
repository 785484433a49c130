/*
 * Generates a world of floating cloud-stone platforms, some capped with rime spikes and seeded
 * with charged crystal, from one value-noise field. column() derives each x,z column's shape, and
 * block filling, height queries, the base column and the debug line all recompute it. As a result,
 * reported heights follow the placed platforms. The noise is rebuilt from the RandomState on every
 * call, so the generator keeps no per-world state of its own. Surface building, carving and
 * original mob spawning are left empty.
 */
package com.torlaria.worldgen;

import com.torlaria.Front;
import com.torlaria.atmosphere.ValueNoise;
import com.torlaria.registry.FrontBlocks;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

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
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class UpperAirChunkGenerator extends ChunkGenerator {

    /**
     * Only the biome source is serialized; all terrain shape comes from the RandomState at
     * generation time.
     */
    public static final MapCodec<UpperAirChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource))
            .apply(i, i.stable(UpperAirChunkGenerator::new)));

    private static final int MIN_Y = 0;
    private static final int HEIGHT = 256;

    /**
     * Centre height of platforms before the large-scale offset; a sample of 0.7 adds round(0.2 *
     * 90) = 18, giving level 114.
     */
    private static final int BASE_LEVEL = 96;

    public UpperAirChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    private static ValueNoise noise(RandomState randomState) {
        // The random factory is keyed on a fixed id and position, so the same world seed always
        // yields the same noise seed.
        long seed = randomState.getOrCreateRandomFactory(Front.id("upper_air")).at(0, 0, 0).nextLong();
        return new ValueNoise(seed);
    }

    /**
     * Cloud stone fills y from bottom inclusive up to top exclusive, and rimeHeight rime blocks
     * stack from top upward; (0, 0, 0) marks an empty column.
     */
    private record Column(int bottom, int top, int rimeHeight) {
        boolean solid() {
            return top > bottom;
        }
    }

    private static Column column(ValueNoise noise, int x, int z) {
        // Coverage below 0.6 leaves the column empty; body rescales the rest, so coverage 0.8
        // gives body 0.5.
        double coverage = noise.fractal(x / 56.0, 0.0, z / 56.0);
        double threshold = 0.6;
        if (coverage < threshold) return new Column(0, 0, 0);
        double body = (coverage - threshold) / (1.0 - threshold);

        int level      = BASE_LEVEL + (int) Math.round((noise.sample(x / 260.0 + 40.0,
                z / 260.0 - 13.0) - 0.5) * 90.0);
        // With body 0.5 and level 114, thickness is 2 + round(4.5) = 7 and top is 115, so bottom
        // is 108 and cloud stone spans y 108 to 114.
        int thickness  = 2 + (int) Math.round(body * 9.0);
        int top        = level           + (int) Math.round(body * 2.0);
        int bottom     = top - thickness;

        int rime = 0;
        // Fine-scale noise places rime only on columns with body above 0.25; spikes 0.89 gives 1 +
        // round(0.11 / 0.22 * 7) = 1 + 4 = 5 rime blocks.
        double spikes = noise.sample(x / 7.0 + 500.0, z / 7.0 - 500.0);
        if (spikes > 0.78 && body > 0.25) {
            rime = 1 + (int) Math.round((spikes - 0.78) / 0.22 * 7.0);
        }
        return new Column(bottom, top, rime);
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                        StructureManager structureManager, ChunkAccess chunk) {
        ValueNoise noise = noise(randomState);
        BlockState cloudStone  = FrontBlocks.CLOUD_STONE.get().defaultBlockState();
        BlockState rime        = FrontBlocks.RIME_BLOCK.get().defaultBlockState();

        BlockState crystal      = FrontBlocks.CHARGED_CRYSTAL_BLOCK.get().defaultBlockState();
        // Both heightmaps are updated block by block while writing, because they are fetched
        // unprimed and would not otherwise reflect the placed blocks.
        Heightmap oceanFloor   = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap worldSurface = chunk.getOrCreateHeightmapUnprimed(Heightmap.Types.WORLD_SURFACE_WG);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = chunk.getPos().getMinBlockX();
        int baseZ = chunk.getPos().getMinBlockZ();

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = baseX + lx, z = baseZ + lz;
                Column c = column(noise, x, z);
                if (!c.solid()) continue;
                for (int y = c.bottom(); y < c.top(); y++) {
                    BlockState state = cloudStone;
                    // Crystal appears only inside columns at least 5 thick, never on their bottom
                    // or top layer, where a 3D noise sample at 1/6 scale exceeds 0.8.
                    if (c.top() - c.bottom() >= 5 && y > c.bottom() && y < c.top() - 1
                            && noise.sample(x / 6.0, y / 6.0, z / 6.0) > 0.8) {
                        state = crystal;
                    }
                    chunk.setBlockState(pos.set(lx, y, lz), state, 0);
                    oceanFloor.update(lx, y, lz, state);
                    worldSurface.update(lx, y, lz, state);
                }
                // top is exclusive for cloud stone, so rime starts directly on the highest
                // cloud-stone block.
                for (int y = c.top(); y < c.top() + c.rimeHeight(); y++) {
                    chunk.setBlockState(pos.set(lx, y, lz), rime, 0);
                    oceanFloor.update(lx, y, lz, rime);
                    worldSurface.update(lx, y, lz, rime);
                }
            }
        }
        // All work happens synchronously, so an already-completed future is returned.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structureManager, RandomState randomState, ChunkAccess chunk) {
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
                             StructureManager structureManager, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion worldGenRegion) {
    }

    @Override
    public int getGenDepth() {
        return HEIGHT;
    }

    @Override
    public int getSeaLevel() {
        // Sea level equals the minimum Y of 0.
        return MIN_Y;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState randomState) {
        Column c = column(noise(randomState), x, z);
        // An empty column reports the accessor's minimum Y; otherwise the first y above the rime,
        // for example top 115 with rime 5 gives 120.
        if (!c.solid()) return heightAccessor.getMinY();
        return c.top() + c.rimeHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState) {
        Column c = column(noise(randomState), x, z);
        // Entries are indexed from the accessor's minimum Y, and crystal is not distinguished
        // here, only cloud stone, rime and air.
        BlockState[] states = new BlockState[heightAccessor.getHeight()];
        BlockState air         = Blocks.AIR.defaultBlockState();
        BlockState cloudStone  = FrontBlocks.CLOUD_STONE.get().defaultBlockState();
        BlockState rime        = FrontBlocks.RIME_BLOCK.get().defaultBlockState();
        for (int i = 0; i < states.length; i++) {
            int y = heightAccessor.getMinY() + i;
            if (c.solid() && y >= c.bottom() && y < c.top()) states[i] = cloudStone;
            else if (c.solid() && y >= c.top() && y < c.top() + c.rimeHeight()) states[i] = rime;
            else states[i] = air;
        }
        return new NoiseColumn(heightAccessor.getMinY(), states);
    }

    @Override
    public void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos) {
        Column c = column(noise(randomState), feetPos.getX(), feetPos.getZ());
        // Shows bottom..top with top exclusive, or "none" over an empty column.
        result.add("Upper air platform: " + (c.solid() ? c.bottom() + ".." + c.top() : "none"));
    }
}
