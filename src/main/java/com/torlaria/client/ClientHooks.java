package com.torlaria.client;

import com.torlaria.atmosphere.Forecast;
import com.torlaria.atmosphere.RadarSnapshot;
import com.torlaria.client.screen.ForecastSlipScreen;
import com.torlaria.client.screen.RadarMapScreen;

import net.minecraft.client.Minecraft;

/**
 * Single place that opens the mod's screens. All references to the client-only screen
 * classes live here, so code shared with the server does not load those screens.
 */
public final class ClientHooks {
    private ClientHooks() {}

    public static void openForecastSlip(Forecast forecast) {
        // setScreen replaces whatever screen is open, including any container menu.
        Minecraft.getInstance().setScreen(new ForecastSlipScreen(forecast));
    }

    public static void openRadarMap(RadarSnapshot snapshot) {
        Minecraft.getInstance().setScreen(new RadarMapScreen(snapshot));
    }
}
