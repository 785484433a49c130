// Stand-in for Mojang's com.mojang.serialization.codecs.RecordCodecBuilder.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record codec: its MapCodec and the getter. group(...).apply(i, ctor) builds the record. */
@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> codec;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> ctor) {
        return new RecordCodecBuilder<>(MapCodec.of((o, c) -> {
            for (RecordCodecBuilder<O, ?> f : fields) ((RecordCodecBuilder<O, Object>) f).codec.encode(f.getter.apply(o), c);
        }, c -> {
            Object[] a = new Object[fields.size()];
            for (int i = 0; i < a.length; i++) a[i] = fields.get(i).codec.decode(c);
            return ctor.apply(a);
        }), o -> o);
    }
    /**
     * Nested in this class, whereas DFU declares Function3 to Function16 in
     * com.mojang.datafixers.util; Function8 has no counterpart here.
     */
    public interface Function3<T1,T2,T3, R> { R apply(T1 t1, T2 t2, T3 t3); }
    public interface Function4<T1,T2,T3,T4, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4); }
    public interface Function5<T1,T2,T3,T4,T5, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5); }
    public interface Function6<T1,T2,T3,T4,T5,T6, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6); }
    public interface Function7<T1,T2,T3,T4,T5,T6,T7, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7); }
    public interface Function9<T1,T2,T3,T4,T5,T6,T7,T8,T9, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9); }
    public interface Function10<T1,T2,T3,T4,T5,T6,T7,T8,T9,T10, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10); }

    public static final class Instance<O> {
        public <A, R> Function<A, R> stable(Function<A, R> f) { return f; }
        /**
         * group has overloads for 1 to 7, 9 and 10 fields only, while DFU's Instance.group takes
         * any count from 1 to 16, so a record of 8 fields, or of 11 or more, does not compile
         * against this class.
         */
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) { return new P1<>(List.of(f1)); }
        public <T1,T2> P2<O, T1,T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) { return new P2<>(List.of(f1, f2)); }
        public <T1,T2,T3> P3<O, T1,T2,T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) { return new P3<>(List.of(f1, f2, f3)); }
        public <T1,T2,T3,T4> P4<O, T1,T2,T3,T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) { return new P4<>(List.of(f1, f2, f3, f4)); }
        public <T1,T2,T3,T4,T5> P5<O, T1,T2,T3,T4,T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) { return new P5<>(List.of(f1, f2, f3, f4, f5)); }
        public <T1,T2,T3,T4,T5,T6> P6<O, T1,T2,T3,T4,T5,T6> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) { return new P6<>(List.of(f1, f2, f3, f4, f5, f6)); }
        public <T1,T2,T3,T4,T5,T6,T7> P7<O, T1,T2,T3,T4,T5,T6,T7> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7) { return new P7<>(List.of(f1, f2, f3, f4, f5, f6, f7)); }
        public <T1,T2,T3,T4,T5,T6,T7,T8,T9> P9<O, T1,T2,T3,T4,T5,T6,T7,T8,T9> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9) { return new P9<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9)); }
        public <T1,T2,T3,T4,T5,T6,T7,T8,T9,T10> P10<O, T1,T2,T3,T4,T5,T6,T7,T8,T9,T10> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9, RecordCodecBuilder<O, T10> f10) { return new P10<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10)); }
    }

    public record P1<O, T1>(List<RecordCodecBuilder<O, ?>> f) {
        /**
         * The Instance argument i is ignored and the record is built from the field list alone,
         * whereas DFU combines the fields through the instance's applicative.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function<T1, O> fn) { return build(f, a -> fn.apply((T1) a[0])); }
    }
    public record P2<O, T1,T2>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<T1, T2, O> fn) { return build(f, a -> fn.apply((T1) a[0], (T2) a[1])); }
    }
    public record P3<O, T1,T2,T3>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function3<T1,T2,T3, O> fn) { return build(f, a -> fn.apply((T1) a[0], (T2) a[1], (T3) a[2])); }
    }
    public record P4<O, T1,T2,T3,T4>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function4<T1,T2,T3,T4, O> fn) { return build(f, a -> fn.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3])); }
    }
    public record P5<O, T1,T2,T3,T4,T5>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function5<T1,T2,T3,T4,T5, O> fn) { return build(f, a -> fn.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4])); }
    }
    public record P6<O, T1,T2,T3,T4,T5,T6>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function6<T1,T2,T3,T4,T5,T6, O> fn) { return build(f, a -> fn.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5])); }
    }
    public record P7<O, T1,T2,T3,T4,T5,T6,T7>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function7<T1,T2,T3,T4,T5,T6,T7, O> fn) { return build(f, a -> fn.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6])); }
    }
    public record P9<O, T1,T2,T3,T4,T5,T6,T7,T8,T9>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function9<T1,T2,T3,T4,T5,T6,T7,T8,T9, O> fn) { return build(f, a -> fn.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8])); }
    }
    public record P10<O, T1,T2,T3,T4,T5,T6,T7,T8,T9,T10>(List<RecordCodecBuilder<O, ?>> f) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function10<T1,T2,T3,T4,T5,T6,T7,T8,T9,T10, O> fn) { return build(f, a -> fn.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5], (T7) a[6], (T8) a[7], (T9) a[8], (T10) a[9])); }
    }
}
