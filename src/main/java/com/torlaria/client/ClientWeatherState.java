/*
 * Holds the latest weather payload and turns it, once per tick, into smoothed rain, thunder,
 * visibility, fog-tint and aurora values that renderers and fog handlers read through static
 * getters. update only stores the packet; all easing happens in tick. tick builds targets from
 * precipitation and every nearby storm mark, clears them inside a cyclone eye, then moves each
 * value a fixed fraction toward its target. reset restores the empty payload, and version lets
 * consumers notice a new packet cheaply.
 */
package com.torlaria.client;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.PrecipType;
import com.torlaria.atmosphere.RadarSnapshot;
import com.torlaria.atmosphere.StormType;
import com.torlaria.atmosphere.Typhoon;
import com.torlaria.network.LocalWeatherPayload;
import com.torlaria.registry.FrontDimensions;
import com.torlaria.world.AuroraState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Latest simulated weather for the player's current dimension, smoothed into rendering state.
 * When the payload overrides vanilla weather, the smoothed rain and thunder levels are written
 * onto the client level.
 */
public final class ClientWeatherState {
    private static LocalWeatherPayload current = LocalWeatherPayload.NONE;
    private static float rain;
    private static float thunder;
    private static float visibilityLoss;
    /**
     * Tint colour starts white with zero strength, so fog colour is untouched until a tinting
     * storm is near.
     */
    private static float tintR = 1f, tintG = 1f, tintB = 1f, tintStrength;
    private static float aurora;
    private static boolean inEye;
    /**
     * Flattened triplets, so the length is a multiple of three; rebuilt every tick and empty when
     * no cyclone is reported.
     */
    private static float[] eyes = new float[0];

    /** Bumped on every packet and reset — cheap "did the forecast change" signal for consumers. */
    private static long version;

    private ClientWeatherState() {}

    public static void update(LocalWeatherPayload payload) {
        current = payload;
        version++;
    }

    public static void reset() {
        current = LocalWeatherPayload.NONE;
        // Tint colour is not reset here; with strength at zero it has no visible effect until a
        // storm raises it again.
        rain = thunder = visibilityLoss = tintStrength = 0;
        aurora = 0;
        version++;
    }

    public static LocalWeatherPayload current() {
        return current;
    }

    public static long version() {
        return version;
    }

    public static boolean active() {
        return current.simulated();
    }

    public static PrecipType precip() {
        return PrecipType.byId(current.precip());
    }

    public static float rain() {
        return rain;
    }

    public static float visibilityLoss() {
        return visibilityLoss;
    }

    public static float tintStrength() {
        return tintStrength;
    }

    public static float tintR() {
        return tintR;
    }

    public static float tintG() {
        return tintG;
    }

    public static float tintB() {
        return tintB;
    }

    /** True when the player stands inside a nearby cyclone's eye (client-side estimate). */
    public static boolean inEye() {
        return inEye;
    }

    /** Nearby cyclone eyes as (x, z, eyeRadius) triplets. */
    public static float[] eyes() {
        return eyes;
    }

    /** Visual-only aurora intensity. */
    public static float aurora() {
        return aurora;
    }

    /** Per-tick: ease toward the latest packet and project it onto the vanilla level fields. */
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        Player player = mc.player;
        if (level == null || player == null) return;

        float rainTarget = 0f;
        float thunderTarget = 0f;
        float visibilityTarget = 0f;
        float tr = 1f, tg = 1f, tb = 1f;
        float tintTarget = 0f;

        if (current.simulated()) {
            PrecipType precip = precip();
            if (precip.isFalling()) {
                // falling precip also reduces visibility a little
                visibilityTarget = current.precipIntensity() * 0.25f;
            }
            if (precip.isLiquid() || precip == PrecipType.HAIL) {
                // Rain level starts at 0.35 for any liquid precipitation or hail and reaches 1 at
                // full intensity; intensity 0.5 gives 0.675.
                rainTarget = Math.min(1f, 0.35f + current.precipIntensity() * 0.65f);
            }
            for (RadarSnapshot.StormMark storm : current.storms()) {
                double dx = player.getX() - storm.x();
                double dz = player.getZ() - storm.z();
                double dist = Math.sqrt(dx * dx + dz * dz);
                StormType type = StormType.byId(storm.type());
                // Vortex storms are felt out to six times their radius. Within reach, strength
                // runs from full intensity at the centre down to half at the edge, so halfway out
                // gives 0.75 × intensity.
                float reach = type.isVortex() ? storm.radius() * 6f : storm.radius();
                if (dist > reach) continue;
                float inside = 0.5f + 0.5f * (float) (1.0 - dist / reach);
                float strength = storm.intensity() * inside;

                if (FrontConfig.COMMON.visibilityReductionEnabled.get()) {
                    // Each storm can only raise a target, so the strongest nearby storm wins
                    // rather than storms adding up.
                    visibilityTarget = Math.max(visibilityTarget, (float) (visibilityFor(type) * strength));
                }
                if (type.producesLightning()) thunderTarget = Math.max(thunderTarget, strength);
                // Tint colour comes from the last tinting storm in the list, while tint strength
                // is the maximum over all of them.
                switch (type) {
                    case DUST_STORM -> { tr = 0.82f; tg = 0.68f; tb = 0.47f; tintTarget = Math.max(tintTarget, strength); }
                    case HABOOB -> { tr = 0.58f; tg = 0.36f; tb = 0.18f; tintTarget = Math.max(tintTarget, Math.min(1f, strength * 1.3f)); }
                    case BLIZZARD -> { tr = 0.92f; tg = 0.95f; tb = 1f; tintTarget = Math.max(tintTarget, strength); }
                    default -> {}
                }
            }
        }

        // Cyclone eyes: expose them and check whether *this* player sits inside one.
        List<Float> found = new ArrayList<>();
        boolean eye = false;
        if (current.simulated()) {
            for (RadarSnapshot.StormMark storm : current.storms()) {
                if (StormType.byId(storm.type()) != StormType.CYCLONE) continue;
                int category = Typhoon.categoryFromIntensity(storm.intensity());
                float radius = Typhoon.eyeRadius(category);
                found.add(storm.x());
                found.add(storm.z());
                found.add(radius);
                double dx = player.getX() - storm.x();
                double dz = player.getZ() - storm.z();
                if (Typhoon.inEye(category, Math.sqrt(dx * dx + dz * dz))) eye = true;
            }
        }
        float[] packed = new float[found.size()];
        for (int i = 0; i < packed.length; i++) packed[i] = found.get(i);
        eyes = packed;
        inEye = eye;
        if (eye) {
            // clear sky inside the eye, whatever the rest of the cell is doing
            rainTarget = 0f;
            thunderTarget = 0f;
            visibilityTarget = 0f;
            tintTarget = 0f;
        }

        // aurora comes from the packet; in the upper-air dimension it follows the night instead
        float auroraTarget = current.simulated() ? current.aurora() : 0f;
        if (level.dimension().equals(FrontDimensions.UPPER_AIR_LEVEL)) {
            // The overworld clock becomes a 0–1 fraction of a 24000-tick day for
            // AuroraState.night, replacing the packet's aurora in this dimension.
            double tod = Math.floorMod(level.getOverworldClockTime(), 24000) / 24000.0;
            auroraTarget = 0.85f * AuroraState.night(tod);
        }
        // Each value closes a fixed share of its gap per tick: 1% for aurora, 2% for rain and
        // thunder, 3% for visibility and tint strength, 5% for tint colour. Rain jumping from 0 to
        // a target of 1 reaches about 0.33 after 20 ticks.
        aurora += (auroraTarget - aurora) * 0.01f;

        rain += (rainTarget - rain) * 0.02f;
        thunder += (thunderTarget - thunder) * 0.02f;
        visibilityLoss += (visibilityTarget - visibilityLoss) * 0.03f;
        tintStrength += (tintTarget - tintStrength) * 0.03f;
        tintR += (tr - tintR) * 0.05f;
        tintG += (tg - tintG) * 0.05f;
        tintB += (tb - tintB) * 0.05f;

        // Vanilla rain and thunder levels are overwritten only while the payload is simulated and
        // marked as overriding; otherwise vanilla weather runs untouched.
        if (current.simulated() && current.override()) {
            level.setRainLevel(rain);
            level.setThunderLevel(thunder);
        }
    }

    /**
     * Per-type base visibility loss comes from client config and is scaled by storm strength in
     * tick; the enum switch has no default branch.
     */
    private static double visibilityFor(StormType type) {
        FrontConfig.Client c = FrontConfig.CLIENT;
        return switch (type) {
            case DUST_STORM -> c.dustStormVisibility.get();
            case HABOOB -> c.haboobVisibility.get();
            case BLIZZARD -> c.blizzardVisibility.get();
            case THUNDERSTORM -> c.thunderstormVisibility.get();
            case SUPERCELL -> c.supercellVisibility.get();
            case TORNADO -> c.tornadoVisibility.get();
            case CYCLONE -> c.cycloneVisibility.get();
            // a waterspout reads a little clearer than a tornado
            case WATERSPOUT -> c.tornadoVisibility.get() * 0.6;
        };
    }
}
