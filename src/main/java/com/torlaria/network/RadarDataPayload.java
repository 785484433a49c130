/*
 * Carries a radar console refresh from server to client: the console position, whether its dish is
 * connected, and a full RadarSnapshot. These match the three values RadarConsoleMenu.update takes.
 * FrontNetwork hands the payload to ClientPayloadHandler.onRadarData.
 */
package com.torlaria.network;

import com.torlaria.Front;
import com.torlaria.atmosphere.RadarSnapshot;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server→client radar refresh for an open console. */
public record RadarDataPayload(BlockPos pos, boolean dishConnected,
                               RadarSnapshot snapshot) implements CustomPacketPayload {

    public static final Type<RadarDataPayload> TYPE =
            new Type<>(Front.id("radar_data"));

    /**
     * The order is position, flag, snapshot, the same order the RadarConsoleMenu buffer
     * constructor reads.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RadarDataPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, RadarDataPayload::pos,
                    ByteBufCodecs.BOOL, RadarDataPayload::dishConnected,
                    RadarSnapshot.STREAM_CODEC, RadarDataPayload::snapshot,
                    RadarDataPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
