/*
 * Bundles every config dial and the time inputs that one simulation step reads into a single
 * record. fromConfig reads the live config once. advancedBy and withStormScale then derive copies:
 * the first changes only time, season and step scale, the second only the storm chances, and every
 * other component passes through. All three constructions list the components by position in
 * declaration order, so adding or reordering a component means updating each call.
 */
package com.torlaria.atmosphere;

import com.torlaria.FrontConfig;

/**
 * The immutable snapshot of every knob and input one simulation step needs, captured from
 * {@code FrontConfig} and the current time so the step reads its values from this record.
 */
public record SimParams(
        // Topology + dimension.
        int cellSize,
        int intervalTicks,
        double dtFactor,
        long simTicks,
        long worldSeed,
        double timeOfDay,
        SeasonState season,
        // Mechanism switches + dials.
        boolean precipitationEnabled,
        boolean freezingRainEnabled,
        boolean stormsEnabled,
        boolean floodingEnabled,
        double thunderstormChance,
        double supercellChance,
        double tornadoChance,
        double dustStormChance,
        double blizzardChance,
        double cycloneChance,
        double waterspoutChance,
        double haboobChance,
        double airMassTemperatureThreshold,
        double airMassHumidityThreshold,
        double frontTemperatureThreshold,
        double precipHumidityThreshold,
        double precipCloudThreshold,
        double precipPressureThreshold,
        double thunderstormCloud,
        double thunderstormHumidity,
        double thunderstormPressure,
        double supercellShear,
        double dustStormHumidity,
        double dustStormWind,
        double blizzardTemperature,
        double blizzardWind,
        double cycloneTemperature,
        double floodThreshold,
        double floodRecedeRate,
        int maxFronts,
        int maxStorms
) {
    /** One in-game day in ticks. */
    public static final int TICKS_PER_DAY = 24000;

    /** Captures the current config values. */
    public static SimParams fromConfig(int cellSize, long simTicks, long worldSeed,
                                       double timeOfDay, SeasonState season, double dtFactor) {
        // Each get() reads the config as it is now. Later edits reach the simulation only through
        // a new fromConfig call, since the copy methods never reread it.
        FrontConfig.Common c = FrontConfig.COMMON;
        // Arguments are positional and many share the type double, so a swapped pair still
        // compiles; keep them aligned with the record's component order.
        return new SimParams(
                cellSize, c.simulationIntervalTicks.get(), dtFactor, simTicks, worldSeed, timeOfDay, season,
                c.precipitationEnabled.get(), c.freezingRainEnabled.get(),
                c.stormsEnabled.get(), c.floodingEnabled.get(),
                c.thunderstormChance.get(), c.supercellChance.get(),
                c.tornadoChance.get(), c.dustStormChance.get(), c.blizzardChance.get(),
                c.cycloneChance.get(), c.waterspoutChance.get(), c.haboobChance.get(),
                c.airMassTemperatureThreshold.get(),
                c.airMassHumidityThreshold.get(), c.frontTemperatureThreshold.get(),
                c.precipitationHumidityThreshold.get(), c.precipitationCloudThreshold.get(),
                c.precipitationPressureThreshold.get(), c.thunderstormCloudCover.get(),
                c.thunderstormHumidity.get(), c.thunderstormPressure.get(),
                c.supercellWindShear.get(), c.dustStormHumidity.get(), c.dustStormWindSpeed.get(),
                c.blizzardTemperature.get(), c.blizzardWindSpeed.get(),
                c.cycloneSeaTemperature.get(),
                c.floodThreshold.get(), c.floodRecedeRate.get(),
                c.maxFronts.get(), c.maxStorms.get());
    }

    /** A copy with simTicks/timeOfDay advanced by {@code ticks} and the season and dtFactor replaced. */
    public SimParams advancedBy(int ticks, SeasonState newSeason, double newDtFactor) {
        // Time of day is a fraction of a day, wrapped to stay below 1. Example: 0.9 advanced by
        // 4800 ticks is 0.9 + 0.2 = 1.1, which wraps to about 0.1.
        double tod = (timeOfDay + ticks / (double) TICKS_PER_DAY) % 1.0;
        // simTicks grows by the same ticks, while intervalTicks and all the dials carry over
        // unchanged.
        return new SimParams(cellSize, intervalTicks, newDtFactor, simTicks + ticks, worldSeed, tod, newSeason,
                precipitationEnabled, freezingRainEnabled, stormsEnabled, floodingEnabled,
                thunderstormChance, supercellChance, tornadoChance, dustStormChance,
                blizzardChance, cycloneChance, waterspoutChance, haboobChance,
                airMassTemperatureThreshold,
                airMassHumidityThreshold, frontTemperatureThreshold, precipHumidityThreshold,
                precipCloudThreshold, precipPressureThreshold,
                thunderstormCloud, thunderstormHumidity, thunderstormPressure, supercellShear,
                dustStormHumidity, dustStormWind, blizzardTemperature,
                blizzardWind, cycloneTemperature, floodThreshold, floodRecedeRate,
                maxFronts, maxStorms);
    }

    /**
     * Multiplies the storm chance dials by the given factors. Every other knob passes through
     * untouched.
     */
    public SimParams withStormScale(double thunderstorm, double supercell, double tornado,
                                    double dust, double blizzard, double cyclone,
                                    double waterspout, double haboob) {
        // Only the eight chance dials are scaled; the thresholds that gate storms stay as they
        // are. A factor of 1 leaves a chance unchanged and 0 zeroes it; 0.02 scaled by 1.5 becomes
        // 0.03.
        return new SimParams(cellSize, intervalTicks, dtFactor, simTicks, worldSeed, timeOfDay, season,
                precipitationEnabled, freezingRainEnabled, stormsEnabled, floodingEnabled,
                thunderstormChance * thunderstorm, supercellChance * supercell,
                tornadoChance * tornado, dustStormChance * dust, blizzardChance * blizzard,
                cycloneChance * cyclone, waterspoutChance * waterspout,
                haboobChance * haboob,
                airMassTemperatureThreshold,
                airMassHumidityThreshold, frontTemperatureThreshold, precipHumidityThreshold,
                precipCloudThreshold, precipPressureThreshold,
                thunderstormCloud, thunderstormHumidity, thunderstormPressure, supercellShear,
                dustStormHumidity, dustStormWind, blizzardTemperature,
                blizzardWind, cycloneTemperature, floodThreshold, floodRecedeRate,
                maxFronts, maxStorms);
    }

    /** Simulated time advanced by one step, in ticks. */
    public double stepTicks() {
        // Ticks covered by one step, as a double: an interval of 20 with dtFactor 0.5 gives 10.0.
        return intervalTicks * dtFactor;
    }
}
