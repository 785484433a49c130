/*
 * Carries a block position from client to server, asking the weather station core there to print
 * its forecast. FrontNetwork.onPrintForecast checks reach and loading before anything happens.
 */
package com.torlaria.network;

import com.torlaria.Front;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client->server request: "print this station's forecast". Range and loaded state
 *  are validated serverside. */
public record PrintForecastPayload(BlockPos pos) implements CustomPacketPayload {

    public static final Type<PrintForecastPayload> TYPE =
            new Type<>(Front.id("print_forecast"));

    /**
     * The body is just the block position codec mapped onto the record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PrintForecastPayload>
            STREAM_CODEC = BlockPos.STREAM_CODEC
            .map(PrintForecastPayload::new, PrintForecastPayload::pos)
            .cast();

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
