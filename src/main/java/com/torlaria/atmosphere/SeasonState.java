package com.torlaria.atmosphere;

/**
 * Seasonal modifiers for one point in the year. Values are already folded into the year and
 * blended into the next season over the final quarter of the current one.
 */
public record SeasonState(
        Season season,
        float progress,
        float temperatureMultiplier,
        float temperatureOffset,
        float humidityMultiplier,
        float stormMultiplier,
        float heatingMultiplier
) {
    /**
     * These are identity values, so applyTemperature returns its input unchanged.
     */
    public static final SeasonState NEUTRAL =
            new SeasonState(Season.SPRING, 0F, 1F, 0F, 1F, 1F, 1F);

    /** Computes the current seasonal state from game day and configured year length. */
    public static SeasonState compute(long day, double dayFraction, int seasonLengthDays) {
        // The argument is used as the whole year's length, split into four equal seasons of at
        // least one day each.
        int yearLength = Math.max(4, seasonLengthDays);
        double seasonLength = yearLength / 4.0;
        // For example, a 40-day year at day 49.5 gives 9.5 / 10 = 0.95, so SPRING at progress
        // 0.95.
        double yearPosition = (Math.floorMod(day, yearLength) + dayFraction) / seasonLength;
        int index = (int) Math.floor(yearPosition) % Season.values().length;
        float progress = (float) (yearPosition - Math.floor(yearPosition));

        Season current = Season.byId(index);
        Season next = current.next();
        // Blending starts at progress 0.75 and smoothstep eases it: at 0.95 blend is 0.8, eased to
        // 0.896. At 1.0 it reaches the next season's values exactly, so there is no jump.
        float blend = progress < 0.75F ? 0F : (progress - 0.75F) / 0.25F;
        blend = blend * blend * (3F - 2F * blend);

        return new SeasonState(
                current,
                progress,
                lerp(current.temperatureMultiplier(), next.temperatureMultiplier(), blend),
                lerp(current.temperatureOffset(), next.temperatureOffset(), blend),
                lerp(current.humidityMultiplier(), next.humidityMultiplier(), blend),
                lerp(current.stormMultiplier(), next.stormMultiplier(), blend),
                lerp(current.heatingMultiplier(), next.heatingMultiplier(), blend));
    }

    public float applyTemperature(float baseTemperature) {
        // The deviation from the reference is scaled, then offset. A base of 20 in full summer
        // gives 10 + 10 * 1.1 + 7 = 28.
        return Season.REFERENCE_TEMPERATURE
                + (baseTemperature - Season.REFERENCE_TEMPERATURE) * temperatureMultiplier
                + temperatureOffset;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
