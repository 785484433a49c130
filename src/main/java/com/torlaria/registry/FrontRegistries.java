/*
 * Names two datapack registries and hooks them into the NewRegistry event, pairing each key with
 * the codec that parses its JSON entries.
 */
package com.torlaria.registry;

import com.torlaria.atmosphere.CropWeatherBand;
import com.torlaria.atmosphere.WeatherPattern;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

/**
 * Datapack registries: {@code torlaria:weather_pattern} and {@code torlaria:crop_weather}.
 */
public final class FrontRegistries {
    private FrontRegistries() {}

    public static final ResourceKey<Registry<WeatherPattern>> WEATHER_PATTERN =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("torlaria", "weather_pattern"));

    public static final ResourceKey<Registry<CropWeatherBand>> CROP_WEATHER =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("torlaria", "crop_weather"));

    /**
     * Runs only if this class is subscribed to the mod event bus. The two-argument form loads
     * entries from datapacks on the server and passes no network codec, so clients are not sent
     * them.
     */
    @SubscribeEvent
    public static void onNewDatapackRegistries(DataPackRegistryEvent.NewRegistry event) {
        event.dataPackRegistry(WEATHER_PATTERN, WeatherPattern.CODEC);
        event.dataPackRegistry(CROP_WEATHER, CropWeatherBand.CODEC);
    }
}
