package com.torlaria.atmosphere;

import java.util.Locale;

/**
 * A storm's simulation class. Each type fixes the default size, base lifetime,
 * map colour and what the storm produces.
 */
public enum StormType {
    /**
     * Storm and front tags store ordinals, not names. Reordering or inserting constants changes
     * what saved storms load as, so new types must be appended.
     */
    THUNDERSTORM(3.0F, 3600, 0xFFE0E040),
    SUPERCELL(4.0F, 4800, 0xFFFF8020),
    TORNADO(1.0F, 1200, 0xFFFF2020),
    DUST_STORM(5.0F, 4000, 0xFFD2B48C),
    BLIZZARD(5.0F, 5000, 0xFFE8F4FF),
    CYCLONE(8.0F, 12000, 0xFFC040FF),
    WATERSPOUT(1.0F, 1000, 0xFF60D0FF),
    HABOOB(6.0F, 3000, 0xFFB07840);

    private final float radiusCells;
    private final int baseLifetimeTicks;
    private final int mapColor;

    StormType(float radiusCells, int baseLifetimeTicks, int mapColor) {
        this.radiusCells = radiusCells;
        this.baseLifetimeTicks = baseLifetimeTicks;
        this.mapColor = mapColor;
    }

    /** Default storm radius in weather-region cells. */
    public float radiusCells() {
        return this.radiusCells;
    }

    public int baseLifetimeTicks() {
        return this.baseLifetimeTicks;
    }

    public int mapColor() {
        return this.mapColor;
    }

    public boolean producesLightning() {
        return this == THUNDERSTORM || this == SUPERCELL;
    }

    public boolean producesRain() {
        return this == THUNDERSTORM || this == SUPERCELL || this == CYCLONE;
    }

    /** Vortex storms: tornadoes and waterspouts. */
    public boolean isVortex() {
        return this == TORNADO || this == WATERSPOUT;
    }

    /** Storms that carry a storm cloud. */
    public boolean hasStormCloud() {
        return this == THUNDERSTORM || this == SUPERCELL || this == CYCLONE;
    }

    public String translationKey() {
        return "torlaria.storm." + this.name().toLowerCase(Locale.ROOT);
    }

    public static StormType byId(int id) {
        StormType[] values = values();
        // floorMod wraps any id, including a negative one, onto a type instead of throwing.
        return values[Math.floorMod(id, values.length)];
    }
}
