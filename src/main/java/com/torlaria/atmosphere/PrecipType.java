package com.torlaria.atmosphere;

import java.util.Locale;

/**
 * The form a cell's current precipitation takes.
 *
 * @apiNote Internal. Travels as a byte; unknown ids decode to {@link #NONE}.
 * @see AtmosCell#precip
 */
public enum PrecipType {
    /** No precipitation. */
    NONE,
    /** Light liquid precipitation. */
    DRIZZLE,
    /** Liquid precipitation. */
    RAIN,
    /** Frozen precipitation. */
    SNOW,
    /** Liquid precipitation that freezes on contact. */
    FREEZING_RAIN,
    /** Hail. */
    HAIL;

    /** True for any form of falling precipitation (every value but {@link #NONE}). */
    public boolean isFalling() {
        return this != NONE;
    }

    /** True when this precipitation is liquid water hitting the ground (rain family), as opposed to frozen. */
    public boolean isLiquid() {
        // FREEZING_RAIN counts as liquid; SNOW and HAIL do not.
        return this == DRIZZLE || this == RAIN || this == FREEZING_RAIN;
    }

    /** Diagnostic HUD label key. */
    public String translationKey() {
        // Renaming a constant changes its key.
        return "torlaria.precip." + name().toLowerCase(Locale.ROOT);
    }

    public static PrecipType byId(int id) {
        PrecipType[] v = values();
        // Out-of-range ids fall back to NONE rather than wrapping. Since ids are ordinals, new
        // values should be appended at the end.
        return id >= 0 && id < v.length ? v[id] : NONE;
    }
}
