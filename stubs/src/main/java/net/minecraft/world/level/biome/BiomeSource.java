// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class BiomeSource {
    private static final Map<String, MapCodec<? extends BiomeSource>> TYPES = new HashMap<>();
    /** Writes the source's own fields plus a "type" naming it; reads back through that type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<BiomeSource> CODEC = Codec.of(s -> {
        CompoundTag t = new CompoundTag();
        ((MapCodec) s.codec()).encode(s, t);
        t.putString("type", s.typeName());
        return t;
    }, t -> {
        CompoundTag c = CompoundTag.CODEC.decode(t);
        MapCodec<? extends BiomeSource> codec = TYPES.get(c.getStringOr("type", ""));
        // An unregistered type throws here, whereas Minecraft's dispatch codec reports a decode
        // error instead.
        if (codec == null) throw new IllegalArgumentException("Unknown biome source: " + c);
        return codec.decode(c);
    });

    protected static <S extends BiomeSource> MapCodec<S> register(String name, MapCodec<S> codec) {
        TYPES.put(name, codec);
        return codec;
    }

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract String typeName();

    /** The biome at block coordinates. */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z, RandomState randomState);
}
