/*
 * Registers every custom packet type under protocol version "1", pairing each type with its codec
 * and handler. Seven types flow to the client and are forwarded straight to ClientPayloadHandler.
 * Two flow to the server: forecast printing, which passes through onPrintForecast's checks, and
 * jetpack thrust, which sets the sender's thrust state in JetpackHandler.
 */
package com.torlaria.network;

import com.torlaria.block.entity.WeatherStationCoreBlockEntity;
import com.torlaria.client.ClientPayloadHandler;
import com.torlaria.world.JetpackHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers payload types and handlers. */
public final class FrontNetwork {

    private FrontNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload goes through this one registrar, so all share the same version string.
        PayloadRegistrar r = event.registrar("1");

        r.playToClient(LocalWeatherPayload.TYPE, LocalWeatherPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.onLocalWeather(payload));

        r.playToClient(StationDataPayload.TYPE, StationDataPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.onStationData(payload));

        r.playToClient(RadarDataPayload.TYPE, RadarDataPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.onRadarData(payload));

        r.playToServer(PrintForecastPayload.TYPE, PrintForecastPayload.STREAM_CODEC,
                FrontNetwork::onPrintForecast);

        r.playToClient(WildfirePayload.TYPE, WildfirePayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.onWildfire(payload));

        r.playToClient(VolcanoPayload.TYPE, VolcanoPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.onVolcano(payload));

        r.playToClient(EarthquakePayload.TYPE, EarthquakePayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.onEarthquake(payload));

        r.playToClient(MeteorImpactPayload.TYPE, MeteorImpactPayload.STREAM_CODEC,
                (payload, context) -> ClientPayloadHandler.onMeteorImpact(payload));

        r.playToServer(JetpackPayload.TYPE, JetpackPayload.STREAM_CODEC, (payload, context) -> {
            // Packets whose context player is not a ServerPlayer are ignored.
            if (context.player() instanceof ServerPlayer sp) {
                JetpackHandler.setThrusting(sp, payload.thrusting());
            }
        });
    }

    /** Serverside forecast print: range-checked against the requesting player, and the
     *  position must be loaded before the block entity is touched. */
    private static void onPrintForecast(PrintForecastPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // Compares the squared distance from the block centre against 64, which is 8 blocks. A
        // player 9 blocks away gives 81, and the request is dropped.
        if (player.distanceToSqr(p.pos().getCenter()) > 64.0) return; // 8 block reach limit
        // An unloaded position returns here, before getBlockEntity is called.
        if (!player.level().isLoaded(p.pos())) return;
        // Only a weather station core block entity prints. Any other block at the position is
        // ignored silently.
        if (player.level().getBlockEntity(p.pos())
                instanceof WeatherStationCoreBlockEntity core) {
            core.printForecast(player);
        }
    }
}
