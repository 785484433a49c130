package com.torlaria.atmosphere;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

/**
 * A crop's tolerance of the local weather: ideal temperature and humidity bands, how far beyond
 * them the crop still merely slows, and a slowdown factor.
 *
 * <p>{@link #outside} measures how far a reading sits beyond an ideal range (0 when inside);
 * {@code temperature} and {@code humidity} are judged independently and the worse verdict wins.
 *
 * @apiNote Internal.
 * @see WeatherPattern
 */
public record CropWeatherBand(
    HolderSet<Block> blocks,
    Range temperature,
    Range humidity,
    Tolerance tolerance,
    float slowdown
) {
    /**
     * When omitted, tolerance defaults to 10 °C and 25 humidity, and slowdown to 0.35. An explicit
     * slowdown outside 0–1 fails to decode.
     */
    public static final Codec<CropWeatherBand> CODEC = RecordCodecBuilder.create(i -> i.group(
        RegistryCodecs.homogeneousList(Registries.BLOCK).fieldOf("blocks").forGetter(CropWeatherBand::blocks),
        Range.CODEC.fieldOf("temperature").forGetter(CropWeatherBand::temperature),
        Range.CODEC.fieldOf("humidity").forGetter(CropWeatherBand::humidity),
        Tolerance.CODEC.optionalFieldOf("tolerance", new Tolerance(10.0F, 25.0F)).forGetter(CropWeatherBand::tolerance),
        Codec.floatRange(0.0F, 1.0F).optionalFieldOf("slowdown", 0.35F).forGetter(CropWeatherBand::slowdown)
    ).apply(i, CropWeatherBand::new));

    /** An inclusive ideal band. */
    public record Range(float min, float max) {
        public static final Codec<Range> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("min").forGetter(Range::min),
            Codec.FLOAT.fieldOf("max").forGetter(Range::max)
        ).apply(i, Range::new));

        /** How far {@code value} sits beyond this band, or 0 when inside it. */
        public float outside(float value) {
            // Example: band 15–25 and reading 12 gives 3; 25 itself gives 0, because both ends are
            // inclusive.
            if (value < min) return min - value;
            if (value > max) return value - max;
            return 0.0F;
        }
    }

    /** How far past the ideal band a crop still merely slows before it dies, per axis. */
    public record Tolerance(float temperature, float humidity) {
        public static final Codec<Tolerance> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("temperature").forGetter(Tolerance::temperature),
            Codec.FLOAT.fieldOf("humidity").forGetter(Tolerance::humidity)
        ).apply(i, Tolerance::new));
    }

    /** The verdict on a crop in the current weather, worst-of-axis. */
    public enum Verdict {
        /** Inside the ideal band on both axes. */
        OPTIMAL,
        /** Outside the band, but within tolerance on both axes. */
        SLOW,
        /** Beyond tolerance on at least one axis. */
        DIE
    }

    /** Judges this crop against one cell's live climate. */
    public Verdict judge(float temperatureC, float humidityPct) {
        float tOut = temperature.outside(temperatureC);
        float hOut = humidity.outside(humidityPct);
        // Tolerance is compared strictly. With band 15–25 and temperature tolerance 10, 35 °C is
        // SLOW and 36 °C is DIE. Either axis alone can kill the crop.
        if (tOut > tolerance.temperature() || hOut > tolerance.humidity()) return Verdict.DIE;
        // Any nonzero distance on either axis downgrades the verdict from OPTIMAL.
        if (tOut > 0 || hOut > 0) return Verdict.SLOW;
        return Verdict.OPTIMAL;
    }
}
