// Stand-in for Minecraft's net.minecraft.network.codec.StreamCodec.
package net.minecraft.network.codec;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Writes a value to a buffer of type B and reads it back. */
public interface StreamCodec<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /**
     * In this stub, StreamCodec extends neither StreamDecoder nor StreamEncoder, and of takes a
     * plain BiConsumer and Function, where Minecraft's takes its own StreamEncoder and
     * StreamDecoder types; the encoder comes first in both.
     */
    static <B, V> StreamCodec<B, V> of(java.util.function.BiConsumer<B, V> enc, Function<B, V> dec) {
        return new StreamCodec<>() {
            public V decode(B buf) { return dec.apply(buf); }
            public void encode(B buf, V value) { enc.accept(buf, value); }
        };
    }

    interface CodecOperation<B, S, T> {
        StreamCodec<B, T> apply(StreamCodec<B, S> codec);
    }

    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> op) {
        return op.apply(this);
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return of((b, o) -> encode(b, from.apply(o)), b -> to.apply(decode(b)));
    }

    @SuppressWarnings("unchecked")
    default <S extends B> StreamCodec<S, V> cast() {
        return (StreamCodec<S, V>) this;
    }

    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> ctor) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); }, b -> {
            T1 t1 = c1.decode(b);
            T2 t2 = c2.decode(b);
            return ctor.apply(t1, t2);
        });
    }

    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3, RecordCodecBuilder.Function3<T1, T2, T3, C> ctor) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); }, b -> {
            T1 t1 = c1.decode(b);
            T2 t2 = c2.decode(b);
            T3 t3 = c3.decode(b);
            return ctor.apply(t1, t2, t3);
        });
    }

    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4, RecordCodecBuilder.Function4<T1, T2, T3, T4, C> ctor) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); }, b -> {
            T1 t1 = c1.decode(b);
            T2 t2 = c2.decode(b);
            T3 t3 = c3.decode(b);
            T4 t4 = c4.decode(b);
            return ctor.apply(t1, t2, t3, t4);
        });
    }

    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5, RecordCodecBuilder.Function5<T1, T2, T3, T4, T5, C> ctor) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); c5.encode(b, g5.apply(v)); }, b -> {
            T1 t1 = c1.decode(b);
            T2 t2 = c2.decode(b);
            T3 t3 = c3.decode(b);
            T4 t4 = c4.decode(b);
            T5 t5 = c5.decode(b);
            return ctor.apply(t1, t2, t3, t4, t5);
        });
    }

    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5, StreamCodec<? super B, T6> c6, Function<C, T6> g6, RecordCodecBuilder.Function6<T1, T2, T3, T4, T5, T6, C> ctor) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); c5.encode(b, g5.apply(v)); c6.encode(b, g6.apply(v)); }, b -> {
            T1 t1 = c1.decode(b);
            T2 t2 = c2.decode(b);
            T3 t3 = c3.decode(b);
            T4 t4 = c4.decode(b);
            T5 t5 = c5.decode(b);
            T6 t6 = c6.decode(b);
            return ctor.apply(t1, t2, t3, t4, t5, t6);
        });
    }
}
