/*
 * Carries a weather station screen refresh from server to client: the station position and its
 * StationData. FrontNetwork forwards it to ClientPayloadHandler.onStationData.
 */
package com.torlaria.network;

import com.torlaria.Front;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server→client: refresh for an open weather-station screen. */
public record StationDataPayload(BlockPos pos, StationData data)
        implements CustomPacketPayload {

    public static final Type<StationDataPayload> TYPE =
            new Type<>(Front.id("station_data"));

    /**
     * Position is written first and the station data second, the data using StationData's own
     * hand-written codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StationDataPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, StationDataPayload::pos,
                    StationData.STREAM_CODEC, StationDataPayload::data,
                    StationDataPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
