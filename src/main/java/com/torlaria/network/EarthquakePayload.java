/*
 * Carries one earthquake event from server to client: a horizontal position, a magnitude and the
 * tick it began. FrontNetwork routes it to ClientPayloadHandler.onEarthquake.
 */
package com.torlaria.network;

import com.torlaria.Front;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server->client: a quake at (x, z) with its magnitude and start tick. */
public record EarthquakePayload(float x, float z, float magnitude, long startTick)
        implements CustomPacketPayload {

    public static final Type<EarthquakePayload> TYPE =
            new Type<>(Front.id("earthquake"));

    /**
     * Fields go out in declaration order. The three floats take four bytes each, and the start
     * tick is a variable-length long, so smaller tick values cost fewer bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EarthquakePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, EarthquakePayload::x,
                    ByteBufCodecs.FLOAT, EarthquakePayload::z,
                    ByteBufCodecs.FLOAT, EarthquakePayload::magnitude,
                    ByteBufCodecs.VAR_LONG, EarthquakePayload::startTick,
                    EarthquakePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
