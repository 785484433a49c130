/*
 * Four seasons in cycle order, each with fixed multipliers for temperature, humidity, storms and
 * heating plus a temperature offset; next() and byId() wrap around the cycle.
 */
package com.torlaria.atmosphere;

import java.util.Locale;

/**
 * Seasonal weather modifiers. The year is split into four seasons, each owning a quarter of it.
 */
public enum Season {
    SPRING(1.00F, 0.0F, 1.10F, 1.20F, 1.0F),
    SUMMER(1.10F, 7.0F, 1.00F, 1.40F, 1.3F),
    AUTUMN(0.95F, -2.0F, 1.10F, 1.00F, 0.85F),
    WINTER(0.90F, -11.0F, 0.90F, 0.70F, 0.55F);

    /**
     * Pivot for seasonal temperature scaling, since the multiplier stretches the distance from 10.
     * A winter base of 20 becomes 10 + 10 × 0.9 − 11 = 8.
     */
    public static final float REFERENCE_TEMPERATURE = 10.0F;

    private final float temperatureMultiplier;
    private final float temperatureOffset;
    private final float humidityMultiplier;
    private final float stormMultiplier;
    private final float heatingMultiplier;

    Season(float temperatureMultiplier, float temperatureOffset,
            float humidityMultiplier, float stormMultiplier, float heatingMultiplier) {
        this.temperatureMultiplier = temperatureMultiplier;
        this.temperatureOffset = temperatureOffset;
        this.humidityMultiplier = humidityMultiplier;
        this.stormMultiplier = stormMultiplier;
        this.heatingMultiplier = heatingMultiplier;
    }

    public float temperatureMultiplier() { return temperatureMultiplier; }
    public float temperatureOffset() { return temperatureOffset; }
    public float humidityMultiplier() { return humidityMultiplier; }
    public float stormMultiplier() { return stormMultiplier; }
    public float heatingMultiplier() { return heatingMultiplier; }

    public Season next() {
        // Wraps around the cycle: WINTER.next() is SPRING.
        return values()[(ordinal() + 1) % values().length];
    }

    public String translationKey() {
        // Locale.ROOT keeps lowercasing independent of the system locale; WINTER gives
        // torlaria.season.winter.
        return "torlaria.season." + name().toLowerCase(Locale.ROOT);
    }

    public static Season byId(int id) {
        // floorMod maps any id into range: -1 gives WINTER and 5 gives SUMMER.
        return values()[Math.floorMod(id, values().length)];
    }
}
