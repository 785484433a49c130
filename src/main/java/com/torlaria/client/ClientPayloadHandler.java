/*
 * Handlers the network layer calls for each clientbound payload, each passing the payload's data
 * to the client-side holder for that effect. Weather, wildfire, volcano, earthquake and meteor
 * payloads go straight to their static clients. Station and radar data are applied only to a
 * matching open container menu.
 */
package com.torlaria.client;

import com.torlaria.menu.RadarConsoleMenu;
import com.torlaria.menu.WeatherStationMenu;
import com.torlaria.network.EarthquakePayload;
import com.torlaria.network.LocalWeatherPayload;
import com.torlaria.network.MeteorImpactPayload;
import com.torlaria.network.RadarDataPayload;
import com.torlaria.network.StationDataPayload;
import com.torlaria.network.VolcanoPayload;
import com.torlaria.network.WildfirePayload;

import net.minecraft.client.Minecraft;

/** Client-side handling for the relevant payloads. */
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {}

    public static void onLocalWeather(final LocalWeatherPayload payload) {
        ClientWeatherState.update(payload);
    }

    public static void onWildfire(final WildfirePayload payload) {
        WildfireClient.update(payload);
    }

    public static void onVolcano(final VolcanoPayload payload) {
        VolcanoClient.start(payload);
    }

    public static void onEarthquake(final EarthquakePayload payload) {
        EarthquakeClient.start(payload);
    }

    public static void onMeteorImpact(final MeteorImpactPayload payload) {
        ClientEffects.meteorImpact(payload.x(), payload.y(), payload.z(), payload.radius());
    }

    public static void onStationData(final StationDataPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Data is applied only when the open menu is a weather station at the payload's block
        // position, so a late packet for a closed or different station is dropped.
        if (mc.player != null && mc.player.containerMenu instanceof WeatherStationMenu menu
            && menu.pos().equals(payload.pos())) {
            menu.setData(payload.data());
        }
    }

    public static void onRadarData(final RadarDataPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Radar data follows the same rule: the open menu must be a radar console at the payload's
        // position.
        if (mc.player != null && mc.player.containerMenu instanceof RadarConsoleMenu menu
            && menu.pos().equals(payload.pos())) {
            // The current game time is passed with the snapshot, falling back to 0 when no level
            // is loaded.
            menu.update(payload.dishConnected(), payload.snapshot(),
                mc.level != null ? mc.level.getGameTime() : 0L);
        }
    }
}
