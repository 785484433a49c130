package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.api.DisasterKind;
import com.torlaria.api.FrontApi;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.Season;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Aurora state per dimension: forced bursts, the per-night activity roll and the
 * local intensity of the display.
 */
public final class AuroraState {
    private AuroraState() {}

    /** Forced bursts, keyed by dimension, stored as the game time they end at. */
    private static final Map<ResourceKey<Level>, Long> FORCED_UNTIL = new HashMap<>();

    /**
     * Drops every forced burst in every dimension at once.
     */
    public static void clear() {
        FORCED_UNTIL.clear();
    }

    /** Force an aurora for the given number of ticks; zero or less cancels it. */
    public static void force(ServerLevel level, int ticks) {
        if (ticks <= 0) {
            FORCED_UNTIL.remove(level.dimension());
        } else {
            // Stores the end tick, not a duration, so a second call replaces the old end rather
            // than adding to it.
            FORCED_UNTIL.put(level.dimension(), level.getGameTime() + ticks);
        }
    }

    /** How dark the sky is, from the sun's position: 0 = bright day, 1 = deep night. */
    public static float night(double timeOfDay) {
        // The sun has gone below the horizon between ~0.53 and ~0.97 of the daily cycle.
        float dark = (float) Mth.clamp((timeOfDay - 0.53) / 0.06, 0.0, 1.0);
        // Dark ramps 0 to 1 over 0.53..0.59 and dawn ramps 1 to 0 over 0.91..0.97, so 0.75 gives 1
        // and 0.56 gives 0.5.
        float dawn = (float) Mth.clamp((0.97 - timeOfDay) / 0.06, 0.0, 1.0);
        return dark * dawn;
    }

    /**
     * How strong tonight's aurora is allowed to be, 0..1, decided once per night.
     *
     * The world seed and the overworld night index are hashed into a roll; the night
     * has an aurora only if the roll falls under the configured chance.
     */
    public static float activity(ServerLevel level) {
        // A forced burst bypasses both the permission check and the nightly chance.
        if (forced(level)) {
            return 1f;
        }
        if (!FrontApi.allowed(level, DisasterKind.AURORA, null)) {
            return 0f;
        }
        long clock = level.getOverworldClockTime();
        // The index steps at clock 12000 mod 24000, so clock 18000 and 30000 are both night 1.
        // floorDiv keeps negative clocks stepping the same way.
        long nightIndex = Math.floorDiv(clock + 12000L, 24000);
        long h = level.getSeed() * 0x9E3779B97F4A7C15L ^ (nightIndex * 0xC2B2AE3D27D4EB4FL);
        h ^= (h >>> 31);
        h *= -4658895280553007687L;
        h ^= (h >>> 29);
        // The top 53 bits times 2^-53, so the roll is in [0,1).
        double roll = (h >>> 11) * 1.1102230246251565e-16; // [0,1)
        double chance = FrontConfig.COMMON.auroraChancePerNight.get();
        // A chance of zero or less never fires, and one of 1 or more always does. With chance 0.2
        // and roll 0.05 the base is 0.35 + 0.65 * 0.75 = 0.8375, before strength.
        if (chance <= 0 || roll >= chance) {
            return 0f;
        }
        // How far under the threshold it rolled sets the show.
        return (float) Math.min(1.0, (0.35 + 0.65 * (1.0 - roll / chance))
                * FrontApi.strength(level, DisasterKind.AURORA));
    }

    public static boolean forced(ServerLevel level) {
        Long until = FORCED_UNTIL.get(level.dimension());
        if (until == null) {
            return false;
        }
        // The entry is removed lazily here, and the burst is already over on its end tick.
        if (until <= level.getGameTime()) {
            FORCED_UNTIL.remove(level.dimension());
            return false;
        }
        return true;
    }

    /**
     * The aurora's strength here and now, 0 = none, 1 = full curtains. Combines
     * darkness, the night's activity and how cold this cell is, and is reduced by
     * overcast skies. While forced, the reach is full and clouds dim it only partly.
     */
    public static float intensity(ServerLevel level, AtmosCell cell) {
        if (!FrontConfig.COMMON.auroraEnabled.get() || cell == null) {
            return 0f;
        }
        float night = night(AtmosphereManager.timeOfDay(level));
        if (night <= 0f) {
            return 0f;
        }
        float activity = activity(level);
        if (activity <= 0f) {
            return 0f;
        }
        boolean forced = forced(level);
        // Cold reaches.
        float cold = Mth.clamp((14f - cell.temperature) / 14f, 0f, 1f);
        // Cold is 0 at 14 degrees and 1 at 0 or below, so 7 gives 0.5. Winter adds 0.25, capped at
        // 1.
        Season season = AtmosphereManager.currentSeason(level).season();
        if (season == Season.WINTER) {
            cold = Math.min(1f, cold + 0.25f);
        }
        // A night above 0.85 activity reaches at least 0.6 even in a warm cell.
        float reach = forced ? 1f : Math.max(cold, activity > 0.85f ? 0.6f : 0f);
        // Clouds drink the light.
        float clear = Mth.clamp(1f - (cell.cloudCover - 25f) / 55f, 0f, 1f);
        // Cover at or under 25 stays fully clear, 80 or more blocks it all, and 52.5 halves it.
        if (forced) {
            clear = Math.max(clear, 0.6f);
        }
        return Mth.clamp(activity * reach * clear * night, 0f, 1f);
    }
}
