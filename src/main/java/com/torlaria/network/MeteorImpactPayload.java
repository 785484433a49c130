/*
 * Carries a meteor strike from server to client as a position and an integer radius. FrontNetwork
 * routes it to ClientPayloadHandler.onMeteorImpact.
 */
package com.torlaria.network;

import com.torlaria.Front;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server->client: a meteor has struck at (x, y, z) with the given radius. */
public record MeteorImpactPayload(float x, float y, float z, int radius)
        implements CustomPacketPayload {

    public static final Type<MeteorImpactPayload> TYPE =
            new Type<>(Front.id("meteor_impact"));

    /**
     * Writes x, y and z as four-byte floats, then the radius as a variable-length int, so a radius
     * under 128 takes one byte. Decode rebuilds the record in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MeteorImpactPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, MeteorImpactPayload::x,
                    ByteBufCodecs.FLOAT, MeteorImpactPayload::y,
                    ByteBufCodecs.FLOAT, MeteorImpactPayload::z,
                    ByteBufCodecs.VAR_INT, MeteorImpactPayload::radius,
                    MeteorImpactPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
