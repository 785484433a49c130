/*
 * Bundles one weather station's readings, its instrument list, a Forecast and a computing flag for
 * the client. The hand-written codec writes eight floats, three bytes, the instruments, the
 * forecast and the flag, and decode reads them back in that order. WeatherStationMenu and
 * StationDataPayload both use this codec. EMPTY has pressure 1013, zeros elsewhere, no instruments
 * and Forecast.EMPTY.
 */
package com.torlaria.network;

import com.torlaria.atmosphere.Forecast;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Client-facing snapshot of a weather station. */
public record StationData(
        float pressure, float prevPressure, float temperature, float humidity,
        float windSpeed, float windHeading, float cloudCover,
        int precip, float precipIntensity,
        int season, int airMass,
        List<Integer> instruments,
        Forecast forecast,
        boolean computing
) {

    public static final StationData EMPTY = new StationData(
            1013f, 1013f, 0f, 0f, 0f, 0f, 0f, 0, 0f, 0, 0, List.of(), Forecast.EMPTY, false);

    public static final StreamCodec<RegistryFriendlyByteBuf, StationData> STREAM_CODEC =
            new StreamCodec<>() {
        @Override
        public StationData decode(RegistryFriendlyByteBuf buf) {
            float pressure = buf.readFloat(), prevPressure = buf.readFloat();
            float temp = buf.readFloat(), humidity = buf.readFloat();
            float windSpeed = buf.readFloat(), windHeading = buf.readFloat();
            // The eighth float is precipIntensity, written right after cloudCover, while precip
            // itself comes later as a byte.
            float cloud = buf.readFloat(), intensity = buf.readFloat();
            // Bytes are read signed, so precip, season and airMass must stay within -128..127 to
            // survive the trip.
            int precip = buf.readByte(), season = buf.readByte(), airMass = buf.readByte();
            List<Integer> instruments = ByteBufCodecs.VAR_INT
                    .apply(ByteBufCodecs.list(8)).decode(buf);
            Forecast forecast = Forecast.STREAM_CODEC.decode(buf);
            // The computing flag comes last, after the forecast, so the forecast codec must
            // consume exactly the bytes it wrote.
            boolean computing = buf.readBoolean();
            return new StationData(pressure, prevPressure, temp, humidity,
                    windSpeed, windHeading, cloud, precip, intensity, season, airMass,
                    instruments, forecast, computing);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, StationData d) {
            buf.writeFloat(d.pressure);
            buf.writeFloat(d.prevPressure);
            buf.writeFloat(d.temperature);
            buf.writeFloat(d.humidity);
            buf.writeFloat(d.windSpeed);
            buf.writeFloat(d.windHeading);
            buf.writeFloat(d.cloudCover);
            buf.writeFloat(d.precipIntensity);
            buf.writeByte(d.precip);
            buf.writeByte(d.season);
            buf.writeByte(d.airMass);
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(8))
                    .encode(buf, d.instruments);
            Forecast.STREAM_CODEC.encode(buf, d.forecast);
            buf.writeBoolean(d.computing);
        }
    };
}
