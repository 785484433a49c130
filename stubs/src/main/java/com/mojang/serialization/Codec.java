// Stand-in for Mojang's com.mojang.serialization.Codec.
package com.mojang.serialization;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * API for other stand-ins (no DynamicOps/DataResult here): a Codec turns a value into an NBT {@link Tag} tree and
 * back. {@code Tag t = codec.encode(value)}; {@code A v = codec.decode(t)} (throws IllegalArgumentException on bad
 * input). JSON output: {@code codec.encode(value).toJson()}. A {@link MapCodec} writes fields into / reads them
 * from a CompoundTag ({@code encode(value, compound)}, {@code decode(compound)}); {@code mapCodec.codec()} is the
 * whole-compound Codec. Build new codecs with {@link #of}, {@link MapCodec#of} or RecordCodecBuilder.
 */
public interface Codec<A> {
    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> enc, Function<Tag, A> dec) {
        return new Codec<>() {
            public Tag encode(A value) { return enc.apply(value); }
            public A decode(Tag tag) { return dec.apply(tag); }
        };
    }

    private static Number num(Tag t) {
        if (t instanceof NumericTag n) return n.value();
        throw new IllegalArgumentException("Not a number: " + t);
    }

    Codec<Integer> INT = of(NumericTag::valueOf, t -> num(t).intValue());
    Codec<Long> LONG = of(NumericTag::valueOf, t -> num(t).longValue());
    Codec<Float> FLOAT = of(NumericTag::valueOf, t -> num(t).floatValue());
    Codec<String> STRING = of(StringTag::valueOf, t -> {
        if (t instanceof StringTag s) return s.value();
        throw new IllegalArgumentException("Not a string: " + t);
    });
    Codec<ByteBuffer> BYTE_BUFFER = of(b -> {
        ByteBuffer d = b.duplicate();
        byte[] a = new byte[d.remaining()];
        d.get(a);
        return new ByteArrayTag(a);
    }, t -> {
        if (t instanceof ByteArrayTag a) return ByteBuffer.wrap(a.value().clone());
        if (t instanceof ListTag l) {
            byte[] a = new byte[l.size()];
            for (int i = 0; i < a.length; i++) a[i] = num(l.get(i)).byteValue();
            return ByteBuffer.wrap(a);
        }
        throw new IllegalArgumentException("Not a byte array: " + t);
    });

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max, "Value outside range [" + min + ", " + max + "]: ");
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max, "Value outside range [" + min + ", " + max + "]: ");
    }

    /**
     * Private here and given a predicate plus a message, whereas DFU's Codec.validate is a public
     * default method taking a function to DataResult, so other code cannot call it on this Codec.
     */
    private Codec<A> validate(java.util.function.Predicate<A> ok, String msg) {
        Function<A, A> check = v -> {
            if (!ok.test(v)) throw new IllegalArgumentException(msg + v);
            return v;
        };
        return of(v -> encode(check.apply(v)), t -> check.apply(decode(t)));
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), t -> to.apply(decode(t)));
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            ListTag l = new ListTag();
            for (A a : list) l.add(encode(a));
            return l;
        }, t -> {
            if (!(t instanceof ListTag l)) throw new IllegalArgumentException("Not a list: " + t);
            List<A> out = new ArrayList<>(l.size());
            for (Tag e : l) out.add(decode(e));
            return List.copyOf(out);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((v, c) -> c.put(name, encode(v)), c -> {
            Tag t = c.get(name);
            if (t == null) throw new IllegalArgumentException("No key " + name);
            return decode(t);
        });
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // The field is always written, even when the value equals defaultValue; DFU's
        // optionalFieldOf leaves such a value out of the output.
        return MapCodec.of((v, c) -> c.put(name, encode(v)), c -> {
            Tag t = c.get(name);
            return t == null ? defaultValue : decode(t);
        });
    }
}
