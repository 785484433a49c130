package com.torlaria.atmosphere;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One hour of a regional {@link Forecast}: the station cell's climate point estimate for that hour.
 *
 * <p>Entry {@code hour} is that many hours after {@link Forecast#issuedAt()}. {@code precipChance}
 * is the likelihood of falling precipitation at the entry hour; {@code stormRisk} is 0–1.
 *
 * @apiNote Pure data. {@link #STREAM_CODEC} serialises it inside {@link Forecast}.
 * @see Forecast
 */
public record ForecastEntry(int hour, float temperature, float pressure,
                            float humidity, float cloudCover, PrecipType precip,
                            float precipChance, float stormRisk, float windSpeed) {

    /** Data codec. */
    public static final Codec<ForecastEntry> CODEC =
        RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("hour").forGetter(ForecastEntry::hour),
            Codec.FLOAT.fieldOf("temperature").forGetter(ForecastEntry::temperature),
            Codec.FLOAT.fieldOf("pressure").forGetter(ForecastEntry::pressure),
            Codec.FLOAT.fieldOf("humidity").forGetter(ForecastEntry::humidity),
            Codec.FLOAT.fieldOf("cloud").forGetter(ForecastEntry::cloudCover),
            Codec.INT.xmap(PrecipType::byId, Enum::ordinal)
                .fieldOf("precip").forGetter(ForecastEntry::precip),
            Codec.FLOAT.fieldOf("precip_chance").forGetter(ForecastEntry::precipChance),
            Codec.FLOAT.fieldOf("storm_risk").forGetter(ForecastEntry::stormRisk),
            Codec.FLOAT.fieldOf("wind").forGetter(ForecastEntry::windSpeed)
        ).apply(i, ForecastEntry::new));

    /** Synced inside {@link Forecast}. */
    public static final StreamCodec<ByteBuf, ForecastEntry> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public ForecastEntry decode(ByteBuf buf) {
                // Reads must mirror encode's order exactly: var-int hour, four floats, a precip
                // byte, then three floats.
                return new ForecastEntry(
                    ByteBufCodecs.VAR_INT.decode(buf),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    PrecipType.byId(buf.readByte()),
                    buf.readFloat(), buf.readFloat(), buf.readFloat()
                );
            }

            @Override
            public void encode(ByteBuf buf, ForecastEntry e) {
                ByteBufCodecs.VAR_INT.encode(buf, e.hour());
                buf.writeFloat(e.temperature());
                buf.writeFloat(e.pressure());
                buf.writeFloat(e.humidity());
                buf.writeFloat(e.cloudCover());
                // The ordinal is written as one byte. Both codecs store ordinals, so reordering
                // PrecipType changes the meaning of saved and sent data.
                buf.writeByte(e.precip().ordinal());
                buf.writeFloat(e.precipChance());
                buf.writeFloat(e.stormRisk());
                buf.writeFloat(e.windSpeed());
            }
        };
}
