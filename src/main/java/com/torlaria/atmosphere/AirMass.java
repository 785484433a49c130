package com.torlaria.atmosphere;

import java.util.Locale;

/**
 * The four air masses, derived from a cell's temperature and humidity against
 * warm/moist thresholds:
 * <ul>
 *   <li>{@link #WARM_MOIST} — warm and moist;</li>
 *   <li>{@link #WARM_DRY} — warm and dry;</li>
 *   <li>{@link #COLD_MOIST} — cold and moist;</li>
 *   <li>{@link #COLD_DRY} — cold and dry.</li>
 * </ul>
 */
public enum AirMass {

    WARM_MOIST(true, true),
    WARM_DRY(true, false),
    COLD_MOIST(false, true),
    COLD_DRY(false, false);

    /** Whether this is a warm air mass (otherwise cold). */
    private final boolean warm;
    /** Whether this is a moist air mass (otherwise dry). */
    private final boolean moist;

    AirMass(boolean warm, boolean moist) {
        this.warm = warm;
        this.moist = moist;
    }

    public boolean isWarm() {
        return warm;
    }

    public boolean isMoist() {
        return moist;
    }

    /**
     * Whether the two air masses differ in temperature (one warm, the other cold).
     */
    public boolean opposes(AirMass other) {
        // Only temperature counts, so WARM_MOIST and WARM_DRY do not oppose each other, while
        // WARM_DRY and COLD_MOIST do.
        return this.warm != other.warm;
    }

    /** Translation key for this air mass. */
    public String translationKey() {
        // Locale.ROOT keeps the key the same under any default locale; WARM_MOIST gives
        // "torlaria.air_mass.warm_moist".
        return "torlaria.air_mass." + name().toLowerCase(Locale.ROOT);
    }

    /** Buckets a temperature/humidity pair into one of the four air masses. */
    public static AirMass classify(float temperature, float humidity, double warmTemperature, double moistHumidity) {
        // Thresholds are inclusive: a value exactly at a threshold counts as warm or moist.
        boolean warm = temperature >= warmTemperature;
        boolean moist = humidity >= moistHumidity;
        if (warm) {
            return moist ? WARM_MOIST : WARM_DRY;
        }
        return moist ? COLD_MOIST : COLD_DRY;
    }
}
