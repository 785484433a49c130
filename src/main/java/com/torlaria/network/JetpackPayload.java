/*
 * Carries one boolean from client to server saying whether the local player is thrusting.
 * FrontNetwork passes it to JetpackHandler for the sending player.
 */
package com.torlaria.network;

import com.torlaria.Front;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client->server: the local player's thrust input. */
public record JetpackPayload(boolean thrusting) implements CustomPacketPayload {

    public static final Type<JetpackPayload> TYPE = new Type<>(Front.id("jetpack"));

    public static final StreamCodec<RegistryFriendlyByteBuf, JetpackPayload> STREAM_CODEC =
            ByteBufCodecs.BOOL.map(JetpackPayload::new, JetpackPayload::thrusting).cast();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
