// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarLong,
            b -> (int) readVarLong(b, 5));
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong,
            b -> readVarLong(b, 10));
    public static final StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((b, a) -> {
        writeVarLong(b, a.length);
        b.writeBytes(a);
    }, b -> {
        int n = (int) readVarLong(b, 5);
        // A bad length throws IllegalStateException in this stub, where Minecraft throws netty's
        // DecoderException.
        if (n < 0 || n > b.readableBytes()) throw new IllegalStateException("Bad byte array length " + n);
        byte[] a = new byte[n];
        b.readBytes(a);
        return a;
    });

    /** LEB128-style variable length; an int is written as its unsigned 32-bit value. */
    private static void writeVarLong(ByteBuf b, Number n) {
        long v = n instanceof Integer i ? i & 0xFFFFFFFFL : n.longValue();
        while ((v & ~0x7FL) != 0) {
            b.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        b.writeByte((int) v);
    }

    private static long readVarLong(ByteBuf b, int maxBytes) {
        long v = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte x = b.readByte();
            v |= (long) (x & 0x7F) << (7 * i);
            if ((x & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return c -> StreamCodec.of((b, list) -> {
            // Over-long lists throw IllegalStateException in this stub, both here and on reading,
            // where Minecraft throws netty's EncoderException on write and DecoderException on
            // read.
            if (list.size() > max) throw new IllegalStateException("List too long: " + list.size() + " > " + max);
            writeVarLong(b, list.size());
            for (V v : list) c.encode(b, v);
        }, b -> {
            int n = (int) readVarLong(b, 5);
            if (n < 0 || n > max) throw new IllegalStateException("List too long: " + n + " > " + max);
            List<V> out = new ArrayList<>(Math.min(n, 256));
            for (int i = 0; i < n; i++) out.add(c.decode(b));
            return out;
        });
    }
}
