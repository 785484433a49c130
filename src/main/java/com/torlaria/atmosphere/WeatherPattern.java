package com.torlaria.atmosphere;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;

/**
 * A biome-wide weather signature, declared in JSON, for the biomes in
 * {@link #biomes}.
 *
 * @param biomes            the biome(s) the pattern applies to
 * @param temperatureOffset added to the computed temperature
 * @param humidityOffset    added to the computed humidity
 * @param pressureOffset    added to the computed pressure
 * @param stormMultiplier   scales storms in matched biomes (0..100, default 1)
 */
public record WeatherPattern(
        HolderSet<Biome> biomes,
        float temperatureOffset,
        float humidityOffset,
        float pressureOffset,
        float stormMultiplier) {

    /**
     * Only biomes is required; it accepts one biome, a list, or a biome tag. Offsets default to 0
     * and the multiplier to 1. A storm_multiplier outside 0..100 makes the pattern fail to decode.
     */
    public static final Codec<WeatherPattern> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RegistryCodecs.homogeneousList(Registries.BIOME)
                    .fieldOf("biomes")
                    .forGetter(WeatherPattern::biomes),
            Codec.FLOAT.optionalFieldOf("temperature_offset", 0.0F).forGetter(WeatherPattern::temperatureOffset),
            Codec.FLOAT.optionalFieldOf("humidity_offset", 0.0F).forGetter(WeatherPattern::humidityOffset),
            Codec.FLOAT.optionalFieldOf("pressure_offset", 0.0F).forGetter(WeatherPattern::pressureOffset),
            Codec.floatRange(0.0F, 100.0F)
                    .optionalFieldOf("storm_multiplier", 1.0F)
                    .forGetter(WeatherPattern::stormMultiplier))
            .apply(instance, WeatherPattern::new));
}
