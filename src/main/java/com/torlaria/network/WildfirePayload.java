/*
 * Network payload describing one wildfire: an id, a position, a radius and a strength, encoded by
 * STREAM_CODEC and identified by TYPE.
 */
package com.torlaria.network;

import com.torlaria.Front;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Wildfire payload: id, position, radius and strength of a fire.
 */
public record WildfirePayload(int id, float x, float y, float z, float radius, float strength)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WildfirePayload> TYPE =
            new CustomPacketPayload.Type<>(Front.id("wildfire"));

    /**
     * Fields are written and read in this exact order: the id as a variable-length int, then five
     * floats. Reordering them breaks decoding on the other side.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WildfirePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, WildfirePayload::id,
                    ByteBufCodecs.FLOAT, WildfirePayload::x,
                    ByteBufCodecs.FLOAT, WildfirePayload::y,
                    ByteBufCodecs.FLOAT, WildfirePayload::z,
                    ByteBufCodecs.FLOAT, WildfirePayload::radius,
                    ByteBufCodecs.FLOAT, WildfirePayload::strength,
                    WildfirePayload::new);

    /**
     * Returns the shared TYPE so this payload is matched to its registered channel.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
