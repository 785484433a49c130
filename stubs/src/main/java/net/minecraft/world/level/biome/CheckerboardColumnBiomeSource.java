// Stand-in for Minecraft's net.minecraft.world.level.biome.CheckerboardColumnBiomeSource.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.levelgen.RandomState;

/** The biomes, in set order, laid out in a checkerboard of square columns 4 << size blocks wide. */
public class CheckerboardColumnBiomeSource extends BiomeSource {
    public static final MapCodec<CheckerboardColumnBiomeSource> CODEC = register("minecraft:checkerboard",
            MapCodec.of((s, t) -> {
                net.minecraft.nbt.ListTag l = new net.minecraft.nbt.ListTag();
                for (Holder<Biome> b : s.biomes) l.add(net.minecraft.nbt.StringTag.valueOf(b.unwrapKey().orElseThrow().identifier().toString()));
                t.put("biomes", l);
                t.putInt("scale", s.size);
            }, t -> {
                throw new IllegalArgumentException("checkerboard biome sources are built in code here");
            }));

    private final List<Holder<Biome>> biomes;
    private final int size;

    public CheckerboardColumnBiomeSource(HolderSet<Biome> biomes, int size) {
        this.biomes = biomes.stream().toList();
        this.size = size;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() { return CODEC; }

    @Override
    protected String typeName() { return "minecraft:checkerboard"; }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, RandomState randomState) {
        // Minecraft applies this same shift to quart coordinates, which makes its squares 16 <<
        // size blocks wide. Here it is applied to block coordinates, so size 2 gives 16-block
        // squares instead of 64-block squares.
        int shift = size + 2;
        return biomes.get(Math.floorMod((x >> shift) + (z >> shift), biomes.size()));
    }
}
