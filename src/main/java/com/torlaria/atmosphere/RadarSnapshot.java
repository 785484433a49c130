/*
 * Samples an atmosphere grid into a compact radar frame and carries it to disk and over the
 * network. capture walks a square of cells around a center at a fixed stride. It packs each
 * sample's precipitation type and intensity into one byte and its cloud cover into another, and
 * gathers up to 64 fronts and 64 storms near the view as flat FrontLine and StormMark records. The
 * precip and cloud arrays are row-major with size() samples per edge, and precipAt, intensityAt
 * and cloudAt decode them by that index. CODEC and STREAM_CODEC serialize the same fields in their
 * own encodings.
 */
package com.torlaria.atmosphere;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Radar imagery for one scan: precipitation and cloud cover of every {@code step}-th cell across
 * a radius, plus the fronts (as line segments) and storms overlapping that view.
 *
 * <p>Precipitation packs type + intensity into one byte ({@link #packPrecip}).
 */
public record RadarSnapshot(int centerCx, int centerCz, int radius, int cellSize, int step,
                            byte[] precip, byte[] cloud,
                            List<FrontLine> fronts, List<StormMark> storms, long takenAt) {

    /**
     * Adapts the byte-buffer codec to plain arrays: decoding copies the buffer's remaining bytes
     * into a new array, while encoding wraps the array so the buffer shares it.
     */
    public static final Codec<byte[]> BYTES =
            Codec.BYTE_BUFFER.xmap(bb -> {
                        byte[] a = new byte[bb.remaining()];
                        bb.get(a);
                        return a;
                    }, ByteBuffer::wrap);

    /**
     * The string keys are the serialized names, so they must stay stable for data written by this
     * codec to read back.
     */
    public static final Codec<RadarSnapshot> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("cx").forGetter(RadarSnapshot::centerCx),
            Codec.INT.fieldOf("cz").forGetter(RadarSnapshot::centerCz),
            Codec.INT.fieldOf("radius").forGetter(RadarSnapshot::radius),
            Codec.INT.fieldOf("cell_size").forGetter(RadarSnapshot::cellSize),
            Codec.INT.fieldOf("step").forGetter(RadarSnapshot::step),
            BYTES.fieldOf("precip").forGetter(RadarSnapshot::precip),
            BYTES.fieldOf("cloud").forGetter(RadarSnapshot::cloud),
            FrontLine.CODEC.listOf().fieldOf("fronts").forGetter(RadarSnapshot::fronts),
            StormMark.CODEC.listOf().fieldOf("storms").forGetter(RadarSnapshot::storms),
            Codec.LONG.fieldOf("taken_at").forGetter(RadarSnapshot::takenAt)
    ).apply(i, RadarSnapshot::new));

    /**
     * The network format carries no field names, so decode must read the fields in exactly the
     * order encode writes them.
     */
    public static final StreamCodec<ByteBuf, RadarSnapshot> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public RadarSnapshot decode(ByteBuf buf) {
                    // Center coordinates are fixed four-byte ints; a negative value would take
                    // five bytes as a VarInt.
                    int cx = buf.readInt(), cz = buf.readInt();
                    // Radius, cell size and step are VarInts, which store values 0..127 in a
                    // single byte.
                    int radius = ByteBufCodecs.VAR_INT.decode(buf);
                    int cellSize = ByteBufCodecs.VAR_INT.decode(buf);
                    int step = ByteBufCodecs.VAR_INT.decode(buf);
                    // Each array is written as a VarInt length prefix followed by its bytes.
                    byte[] precip = ByteBufCodecs.BYTE_ARRAY.decode(buf);
                    byte[] cloud = ByteBufCodecs.BYTE_ARRAY.decode(buf);
                    // list(64) caps each feature list at 64 entries, and encoding a longer list
                    // throws; capture applies the same cap when it collects features.
                    List<FrontLine> fronts = FrontLine.STREAM_CODEC.apply(ByteBufCodecs.list(64)).decode(buf);
                    List<StormMark> storms = StormMark.STREAM_CODEC.apply(ByteBufCodecs.list(64)).decode(buf);
                    // takenAt is a fixed eight-byte long, matching the writeLong in encode.
                    long takenAt = buf.readLong();
                    return new RadarSnapshot(cx, cz, radius, cellSize, step, precip, cloud, fronts, storms, takenAt);
                }

                @Override
                public void encode(ByteBuf buf, RadarSnapshot s) {
                    buf.writeInt(s.centerCx());
                    buf.writeInt(s.centerCz());
                    ByteBufCodecs.VAR_INT.encode(buf, s.radius());
                    ByteBufCodecs.VAR_INT.encode(buf, s.cellSize());
                    ByteBufCodecs.VAR_INT.encode(buf, s.step());
                    ByteBufCodecs.BYTE_ARRAY.encode(buf, s.precip());
                    ByteBufCodecs.BYTE_ARRAY.encode(buf, s.cloud());
                    // Must use the same list limit as decode, or a snapshot that encodes could
                    // fail to decode.
                    FrontLine.STREAM_CODEC.apply(ByteBufCodecs.list(64)).encode(buf, s.fronts());
                    StormMark.STREAM_CODEC.apply(ByteBufCodecs.list(64)).encode(buf, s.storms());
                    buf.writeLong(s.takenAt());
                }
            };

    /** Sampled grid edge length ({@code radius * 2 / step + 1}). */
    public int size() {
        // Integer division drops any remainder. Radius 8 with step 4 gives 5 samples at offsets
        // -8, -4, 0, 4, 8. Step 3 gives 16 / 3 + 1 = 6 samples at offsets -8 to +7, and the edge
        // at +8 is not sampled. A step of zero throws ArithmeticException.
        return radius * 2 / step + 1;
    }

    public PrecipType precipAt(int index) {
        // The top three bits hold the type id. The mask undoes sign extension, because a byte with
        // its high bit set is negative and >> copies that bit. Example: packed 80 gives (80 >> 5)
        // & 7 = 2.
        return PrecipType.byId((precip[index] >> 5) & 7);
    }

    public float intensityAt(int index) {
        // The low five bits give a level from 0 to 31, scaled back to 0..1; packed 80 gives 16 /
        // 31, about 0.516.
        return (precip[index] & 31) / 31F;
    }

    /** Cloud cover 0..255. */
    public int cloudAt(int index) {
        // The mask turns the signed byte back into 0..255, so a stored 255 reads as 255 rather
        // than -1.
        return cloud[index] & 0xFF;
    }

    /** Packs {@code 3 bits type | 5 bits intensity}. */
    public static byte packPrecip(PrecipType type, float intensity) {
        // Clamping to 0..1 before scaling keeps the level within 0..31, so it cannot spill into
        // the type bits; 0.5 × 31 = 15.5 rounds to 16.
        int level = Math.round(Math.max(0f, Math.min(1f, intensity)) * 31f);
        // The type ordinal goes in bits 5..7 and the level in bits 0..4; ordinal 2 with level 16
        // gives 64 | 16 = 80.
        return (byte) ((type.ordinal() << 5) | level);
    }

    /**
     * Samples the live grid into a frame centered on cell {@code (centerCx, centerCz)}: every
     * {@code step}-th cell over {@code radius}; absent cells read as no precipitation with cloud 255.
     */
    public static RadarSnapshot capture(AtmosphereData data, int centerCx, int centerCz,
                                        int radius, int step, long time) {
        // Stored in the snapshot and used below to turn the cell-space view into block bounds.
        int cs = data.cellSize();
        // Same formula as size(), so the arrays match what the accessors index.
        int size = radius * 2 / step + 1;
        byte[] precip = new byte[size * size];
        byte[] cloud = new byte[size * size];
        for (int iz = 0; iz < size; iz++) {
            for (int ix = 0; ix < size; ix++) {
                // Samples start at the view's low corner and advance by step cells per column or
                // row.
                int cx = centerCx - radius + ix * step;
                int cz = centerCz - radius + iz * step;
                AtmosCell cell = data.getCell(cx, cz);
                // Row-major layout: row iz, column ix; every reader of the arrays must use the
                // same order.
                int index = iz * size + ix;
                // A cell the grid does not return is shown as clear, with no precipitation and
                // level 0, under full cloud.
                if (cell == null) {
                    precip[index] = packPrecip(PrecipType.NONE, 0f);
                    cloud[index] = (byte) 255;
                } else {
                    precip[index] = packPrecip(cell.precip, cell.precipIntensity);
                    // Rounded and narrowed to a byte; cloudAt reads it back as 0..255.
                    cloud[index] = (byte) Math.round(cell.cloudCover);
                }
            }
        }
        // Every feature whose extent could reach the view, up to 64 of each kind.
        double minX = (double) (centerCx - radius) * cs;
        double maxX = (double) (centerCx + radius + 1) * cs;
        double minZ = (double) (centerCz - radius) * cs;
        double maxZ = (double) (centerCz + radius + 1) * cs;
        List<FrontLine> fronts = new ArrayList<>();
        for (WeatherFront f : data.fronts()) {
            // A front is kept when its center lies inside the view widened by its length on each
            // side. The box test can admit fronts that never cross the view. Because the size
            // check sits in the condition, only the first 64 in data.fronts() order are kept, and
            // later ones are skipped.
            if (f.x > minX - f.length && f.x < maxX + f.length
                    && f.z > minZ - f.length && f.z < maxZ + f.length && fronts.size() < 64) {
                // The endpoints are read as x0, z0, x1, z1 in that order and narrowed to float.
                double[] e = f.endpoints();
                fronts.add(new FrontLine(f.type.ordinal(), (float) e[0], (float) e[1],
                        (float) e[2], (float) e[3], f.heading, f.intensity));
            }
        }
        List<StormMark> storms = new ArrayList<>();
        for (StormRecord s : data.storms()) {
            // Same box test with the storm radius as the margin, and the same first-64 cap.
            if (s.x > minX - s.radius && s.x < maxX + s.radius
                    && s.z > minZ - s.radius && s.z < maxZ + s.radius && storms.size() < 64) {
                // The type is stored as its ordinal, so the enum order becomes part of the
                // serialized form.
                storms.add(new StormMark(s.type.ordinal(), (float) s.x, (float) s.z, s.radius, s.intensity));
            }
        }
        // takenAt is the time the caller passed in.
        return new RadarSnapshot(centerCx, centerCz, radius, cs, step,
                precip, cloud, fronts, storms, time);
    }

    /** A front as its line segment (blocks) plus motion heading and strength. */
    public record FrontLine(int type, float x0, float z0, float x1, float z1,
                            float heading, float intensity) {

        public static final Codec<FrontLine> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("type").forGetter(FrontLine::type),
                Codec.FLOAT.fieldOf("x0").forGetter(FrontLine::x0),
                Codec.FLOAT.fieldOf("z0").forGetter(FrontLine::z0),
                Codec.FLOAT.fieldOf("x1").forGetter(FrontLine::x1),
                Codec.FLOAT.fieldOf("z1").forGetter(FrontLine::z1),
                Codec.FLOAT.fieldOf("heading").forGetter(FrontLine::heading),
                Codec.FLOAT.fieldOf("intensity").forGetter(FrontLine::intensity)
        ).apply(i, FrontLine::new));

        public static final StreamCodec<ByteBuf, FrontLine> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public FrontLine decode(ByteBuf buf) {
                        // The type is sent as one signed byte and read back with readByte. The six
                        // floats follow in the order encode writes them.
                        return new FrontLine(buf.readByte(), buf.readFloat(), buf.readFloat(),
                                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
                    }

                    @Override
                    public void encode(ByteBuf buf, FrontLine f) {
                        buf.writeByte(f.type());
                        buf.writeFloat(f.x0());
                        buf.writeFloat(f.z0());
                        buf.writeFloat(f.x1());
                        buf.writeFloat(f.z1());
                        buf.writeFloat(f.heading());
                        buf.writeFloat(f.intensity());
                    }
                };
    }

    /** A storm cell: type + center + footprint + strength. */
    public record StormMark(int type, float x, float z, float radius, float intensity) {

        public static final Codec<StormMark> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("type").forGetter(StormMark::type),
                Codec.FLOAT.fieldOf("x").forGetter(StormMark::x),
                Codec.FLOAT.fieldOf("z").forGetter(StormMark::z),
                Codec.FLOAT.fieldOf("radius").forGetter(StormMark::radius),
                Codec.FLOAT.fieldOf("intensity").forGetter(StormMark::intensity)
        ).apply(i, StormMark::new));

        public static final StreamCodec<ByteBuf, StormMark> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public StormMark decode(ByteBuf buf) {
                        // Same layout as FrontLine: one type byte, then four floats in field
                        // order.
                        return new StormMark(buf.readByte(), buf.readFloat(), buf.readFloat(),
                                buf.readFloat(), buf.readFloat());
                    }

                    @Override
                    public void encode(ByteBuf buf, StormMark s) {
                        buf.writeByte(s.type());
                        buf.writeFloat(s.x());
                        buf.writeFloat(s.z());
                        buf.writeFloat(s.radius());
                        buf.writeFloat(s.intensity());
                    }
                };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RadarSnapshot s)) return false;
        // A record's default equality would compare the arrays by reference, so two captures of
        // identical data would differ. This compares precip and cloud by content.
        return centerCx == s.centerCx && centerCz == s.centerCz && radius == s.radius
                && cellSize == s.cellSize && step == s.step && takenAt == s.takenAt
                && Arrays.equals(precip, s.precip) && Arrays.equals(cloud, s.cloud)
                && fronts.equals(s.fronts) && storms.equals(s.storms);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: array contents go in through Arrays.hashCode rather than array
        // identity.
        int h = Objects.hash(centerCx, centerCz, radius, cellSize, step, takenAt, fronts, storms);
        h = 31 * h + Arrays.hashCode(precip);
        return 31 * h + Arrays.hashCode(cloud);
    }
}
