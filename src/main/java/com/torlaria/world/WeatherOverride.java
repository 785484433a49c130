package com.torlaria.world;

import com.torlaria.FrontConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.WeatherData;

/**
 * Holds vanilla weather clear while the simulation runs, so weather
 * commands no longer create rain — the simulation decides.
 */
public final class WeatherOverride {
    private WeatherOverride() {}

    /** Clear-weather duration set when the override resets the weather (ticks). */
    private static final int CLEAR_TIME = 24_000;

    public static void tick(MinecraftServer server) {
        if (!FrontConfig.COMMON.overrideVanillaWeather.get()
                || !FrontConfig.COMMON.simulationEnabled.get()) {
            return;
        }
        WeatherData weather = server.getWeatherData();
        // Resetting once clear time drops under 12 000, half of CLEAR_TIME, means the vanilla
        // clear timer never runs out, so vanilla never starts rain on its own.
        if (weather.isRaining() || weather.isThundering() || weather.getClearWeatherTime() < 12_000) {
            server.setWeatherParameters(CLEAR_TIME, 0, false, false);
        }
    }
}
