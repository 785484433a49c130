/*
 * Holds the result of one sounding: a launch position, a time and a list of readings, one per
 * altitude level. Each record has two codecs: CODEC for named-field data and STREAM_CODEC for the
 * network.
 */
package com.torlaria.atmosphere;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A sounding's result: the launch position, the time it was taken and the atmospheric state per
 * altitude level.
 */
public record SoundingReport(
        int launchX,
        int launchZ,
        long takenAt,
        List<Level> levels
) {

    /**
     * The keys x, z, taken_at and levels are the serialized names and must stay stable for stored
     * reports to decode.
     */
    public static final Codec<SoundingReport> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(SoundingReport::launchX),
            Codec.INT.fieldOf("z").forGetter(SoundingReport::launchZ),
            Codec.LONG.fieldOf("taken_at").forGetter(SoundingReport::takenAt),
            Level.CODEC.listOf().fieldOf("levels").forGetter(SoundingReport::levels)
    ).apply(i, SoundingReport::new));

    /**
     * composite writes the fields in the listed order and reads them back the same way. Launch
     * coordinates are fixed four-byte ints and takenAt is a VarLong. The level list is capped at
     * 16 entries, and encoding a longer list throws.
     */
    public static final StreamCodec<ByteBuf, SoundingReport> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, SoundingReport::launchX,
            ByteBufCodecs.INT, SoundingReport::launchZ,
            ByteBufCodecs.VAR_LONG, SoundingReport::takenAt,
            Level.STREAM_CODEC.apply(ByteBufCodecs.list(16)), SoundingReport::levels,
            SoundingReport::new);

    /** One altitude level of the sounding. */
    public record Level(int altitude, float pressure, float temperature, float humidity,
                        float windSpeed, float windHeading) {

        /**
         * Field keys use snake case; wind_speed and wind_heading map to the camel-case components.
         */
        public static final Codec<Level> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("altitude").forGetter(Level::altitude),
                Codec.FLOAT.fieldOf("pressure").forGetter(Level::pressure),
                Codec.FLOAT.fieldOf("temperature").forGetter(Level::temperature),
                Codec.FLOAT.fieldOf("humidity").forGetter(Level::humidity),
                Codec.FLOAT.fieldOf("wind_speed").forGetter(Level::windSpeed),
                Codec.FLOAT.fieldOf("wind_heading").forGetter(Level::windHeading)
        ).apply(i, Level::new));

        /**
         * Altitude is a VarInt, and the five readings follow as four-byte floats in the listed
         * order.
         */
        public static final StreamCodec<ByteBuf, Level> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Level::altitude,
                ByteBufCodecs.FLOAT, Level::pressure,
                ByteBufCodecs.FLOAT, Level::temperature,
                ByteBufCodecs.FLOAT, Level::humidity,
                ByteBufCodecs.FLOAT, Level::windSpeed,
                ByteBufCodecs.FLOAT, Level::windHeading,
                Level::new);
    }
}
