// Stand-in for Minecraft's net.minecraft.world.level.biome.MultiNoiseBiomeSource.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * The overworld's biomes, matched to NoiseBasedChunkGenerator's terrain: deep ocean, ocean, beach at the
 * shore, and inland one of the land biomes chosen by a broad climate noise.
 */
public class MultiNoiseBiomeSource extends BiomeSource {
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = register("minecraft:multi_noise",
            MapCodec.of((s, t) -> {}, t -> {
                throw new IllegalArgumentException("the overworld biome source is built by the host");
            }));

    private final List<Holder<Biome>> land;
    private final Holder<Biome> beach, ocean, deepOcean;

    public MultiNoiseBiomeSource(List<Holder<Biome>> land, Holder<Biome> beach, Holder<Biome> ocean, Holder<Biome> deepOcean) {
        this.land = land;
        this.beach = beach;
        this.ocean = ocean;
        this.deepOcean = deepOcean;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() { return CODEC; }

    @Override
    protected String typeName() { return "minecraft:multi_noise"; }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, RandomState randomState) {
        // Minecraft picks the biome by the nearest match over several climate parameters. This
        // stub instead keys the biome on the generator's continent value and then on one broad
        // noise.
        double c = NoiseBasedChunkGenerator.continent(randomState.seed(), x, z);
        if (c < 0.3) return deepOcean;
        if (c < 0.45) return ocean;
        if (c < 0.47) return beach;
        double t = NoiseBasedChunkGenerator.noise(randomState.seed() + 7, x / 320.0, z / 320.0);
        return land.get(Math.min(land.size() - 1, (int) (t * land.size())));
    }
}
