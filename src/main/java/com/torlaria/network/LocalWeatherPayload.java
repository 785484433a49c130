/*
 * Packs the atmosphere state around one player for the client: scalar readings, cell data, and
 * lists of storms and fronts. The hand-written codec writes two booleans, the cell size, the cell
 * coordinates, thirteen floats, two bytes and two lists, and decode reads them back in that exact
 * order. differsFrom reports whether a newer value changed enough to matter. NONE is a default
 * with simulation off.
 */
package com.torlaria.network;

import com.torlaria.Front;
import com.torlaria.atmosphere.RadarSnapshot;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server→client: current atmosphere snapshot for one player's surroundings. */
public record LocalWeatherPayload(
        boolean simulated, boolean override, int cellSize, int cx, int cz,
        float pressure, float prevPressure, float temperature, float humidity,
        float windX, float windZ, float cloudCover, int precip, float precipIntensity,
        float tempAloft, float floodLevel, int season, float seasonProgress,
        float aurora, float meteors,
        List<RadarSnapshot.StormMark> storms, List<RadarSnapshot.FrontLine> fronts
) implements CustomPacketPayload {

    public static final Type<LocalWeatherPayload> TYPE =
            new Type<>(Front.id("local_weather"));

    /**
     * Defaults: cell size 64 at 0,0, pressure 1013 both now and before, temperature 15, humidity
     * 50, aloft temperature 6, everything else zero, and no storms or fronts.
     */
    public static final LocalWeatherPayload NONE = new LocalWeatherPayload(
            false, false, 64, 0, 0, 1013f, 1013f, 15f, 50f, 0f, 0f, 0f,
            0, 0f, 6f, 0f, 0, 0f, 0f, 0f, List.of(), List.of());

    public static final StreamCodec<RegistryFriendlyByteBuf, LocalWeatherPayload> STREAM_CODEC =
            new StreamCodec<>() {
        @Override
        public LocalWeatherPayload decode(RegistryFriendlyByteBuf buf) {
            boolean sim = buf.readBoolean();
            boolean ovr = buf.readBoolean();
            int cell = ByteBufCodecs.VAR_INT.decode(buf);
            int cx = buf.readInt(), cz = buf.readInt();
            // The floats land in f in write order, not field order: f[7] is precipIntensity and
            // f[10] to f[12] are seasonProgress, aurora and meteors. Adding a float means changing
            // both this index map and encode.
            float[] f = new float[13];
            for (int i = 0; i < f.length; i++) f[i] = buf.readFloat();
            // readByte sign-extends, so these values must stay within -128..127. A precip of 200
            // would come back as -56.
            int precip = buf.readByte(), season = buf.readByte();
            List<RadarSnapshot.StormMark> storms = RadarSnapshot.StormMark.STREAM_CODEC
                    .apply(ByteBufCodecs.list(32)).decode(buf);
            List<RadarSnapshot.FrontLine> fronts = RadarSnapshot.FrontLine.STREAM_CODEC
                    .apply(ByteBufCodecs.list(32)).decode(buf);
            return new LocalWeatherPayload(sim, ovr, cell, cx, cz, f[0], f[1], f[2], f[3],
                    f[4], f[5], f[6], precip, f[7], f[8], f[9], season, f[10], f[11], f[12],
                    storms, fronts);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, LocalWeatherPayload d) {
            buf.writeBoolean(d.simulated);
            buf.writeBoolean(d.override);
            ByteBufCodecs.VAR_INT.encode(buf, d.cellSize);
            buf.writeInt(d.cx);
            buf.writeInt(d.cz);
            buf.writeFloat(d.pressure);
            buf.writeFloat(d.prevPressure);
            buf.writeFloat(d.temperature);
            buf.writeFloat(d.humidity);
            buf.writeFloat(d.windX);
            buf.writeFloat(d.windZ);
            buf.writeFloat(d.cloudCover);
            // precipIntensity follows cloudCover here, so all floats come before the two bytes;
            // decode depends on this order.
            buf.writeFloat(d.precipIntensity);
            buf.writeFloat(d.tempAloft);
            buf.writeFloat(d.floodLevel);
            buf.writeFloat(d.seasonProgress);
            buf.writeFloat(d.aurora);
            buf.writeFloat(d.meteors);
            buf.writeByte(d.precip);
            buf.writeByte(d.season);
            RadarSnapshot.StormMark.STREAM_CODEC.apply(ByteBufCodecs.list(32))
                    .encode(buf, d.storms);
            RadarSnapshot.FrontLine.STREAM_CODEC.apply(ByteBufCodecs.list(32))
                    .encode(buf, d.fronts);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** True when something the client renders differs meaningfully from {@code o}. */
    public boolean differsFrom(LocalWeatherPayload o) {
        // A null previous value counts as different outright. So does any change in the flags,
        // cell coordinates, precipitation type or season.
        if (o == null || o.simulated != simulated || o.override != override
                || o.cx != cx || o.cz != cz || o.precip != precip || o.season != season)
            return true;
        // Floats use per-field tolerances. Pressure going from 1013.00 to 1013.04 differs by 0.04,
        // which is under 0.05, so on its own it reports no change. prevPressure, tempAloft,
        // seasonProgress and cellSize are never compared.
        return Math.abs(o.pressure - pressure) > 0.05f
                || Math.abs(o.temperature - temperature) > 0.05f
                || Math.abs(o.humidity - humidity) > 0.2f
                || Math.abs(o.cloudCover - cloudCover) > 0.5f
                || Math.abs(o.windX - windX) > 0.1f
                || Math.abs(o.windZ - windZ) > 0.1f
                || Math.abs(o.precipIntensity - precipIntensity) > 0.01f
                || Math.abs(o.floodLevel - floodLevel) > 0.05f
                || Math.abs(o.aurora - aurora) > 0.03f
                || Math.abs(o.meteors - meteors) > 0.03f
                || !o.storms.equals(storms)
                || !o.fronts.equals(fronts);
    }
}
