package com.torlaria.atmosphere;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A regional numeric forecast for the next few in-game hours: one point estimate per hour and a
 * confidence.
 *
 * @apiNote Pure data. Produced in {@code ForecastEngine}. {@link #EMPTY} is the no-data sentinel.
 * @see ForecastEntry
 * @see ForecastEngine
 */
public record Forecast(List<ForecastEntry> entries, float confidence, long issuedAt) {

    /**
     * isEmpty is also true for a non-sentinel forecast with no entries, such as one whose station
     * vanished in the first hour.
     */
    public static final Forecast EMPTY = new Forecast(List.of(), 0.0F, 0L);

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public static final Codec<Forecast> CODEC =
        RecordCodecBuilder.create(i -> i.group(
            ForecastEntry.CODEC.listOf().fieldOf("entries").forGetter(Forecast::entries),
            Codec.FLOAT.fieldOf("confidence").forGetter(Forecast::confidence),
            Codec.LONG.fieldOf("issued_at").forGetter(Forecast::issuedAt)
        ).apply(i, Forecast::new));

    /**
     * Field order here is the wire order. issuedAt is sent as a var-long, so small game times take
     * fewer bytes.
     */
    public static final StreamCodec<ByteBuf, Forecast> STREAM_CODEC =
        StreamCodec.composite(
            ForecastEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), Forecast::entries,
            ByteBufCodecs.FLOAT, Forecast::confidence,
            ByteBufCodecs.VAR_LONG, Forecast::issuedAt,
            Forecast::new
        );
}
