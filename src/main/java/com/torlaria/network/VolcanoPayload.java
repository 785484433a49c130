/*
 * Carries a volcano eruption from server to client: a position, the start tick and a duration.
 * FrontNetwork forwards it to ClientPayloadHandler.onVolcano.
 */
package com.torlaria.network;

import com.torlaria.Front;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server->client: a volcano has erupted at (x, y, z), starting at startTick and
 *  lasting duration ticks. */
public record VolcanoPayload(float x, float y, float z, long startTick, int duration)
        implements CustomPacketPayload {

    public static final Type<VolcanoPayload> TYPE =
            new Type<>(Front.id("volcano"));

    /**
     * Writes three four-byte floats, then the start tick as a variable-length long and the
     * duration as a variable-length int, so small values take fewer bytes. Decode reads them in
     * the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VolcanoPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, VolcanoPayload::x,
                    ByteBufCodecs.FLOAT, VolcanoPayload::y,
                    ByteBufCodecs.FLOAT, VolcanoPayload::z,
                    ByteBufCodecs.VAR_LONG, VolcanoPayload::startTick,
                    ByteBufCodecs.VAR_INT, VolcanoPayload::duration,
                    VolcanoPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
