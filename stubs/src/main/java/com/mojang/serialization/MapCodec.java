// Stand-in for Mojang's com.mojang.serialization.MapCodec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

/** Encodes a value as fields of a CompoundTag (see the note in {@link Codec}). */
public abstract class MapCodec<A> {
    public abstract void encode(A value, CompoundTag into);

    public abstract A decode(CompoundTag from);

    public static <A> MapCodec<A> of(BiConsumer<A, CompoundTag> enc, Function<CompoundTag, A> dec) {
        return new MapCodec<>() {
            public void encode(A value, CompoundTag into) { enc.accept(value, into); }
            public A decode(CompoundTag from) { return dec.apply(from); }
        };
    }

    /** Writes no fields; decodes to a fresh {@code factory} value. */
    public static <A> MapCodec<A> unit(java.util.function.Supplier<A> factory) {
        return of((v, c) -> {}, c -> factory.get());
    }

    public Codec<A> codec() {
        return Codec.of(v -> {
            CompoundTag c = new CompoundTag();
            encode(v, c);
            return c;
        }, t -> decode(CompoundTag.CODEC.decode(t)));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
