package com.torlaria.world;

import net.minecraft.util.Mth;

/**
 * Pure mathematics of an earthquake, with no game state and no side effects. Tremor reach, duration
 * and strength are derived from magnitude alone, so other systems can tell how far a quake travels,
 * when it arrives, and how strong it is at a given distance.
 */
public final class Seismic {

    /** Ground-wave propagation speed, in blocks per tick. */
    public static final double WAVE_SPEED = 4.0;

    private Seismic() {}

    /** Ticks for which tremor and collapse hazards can exist. */
    public static int duration(float magnitude) {
        // At M3 or below a quake lasts 80 ticks; at M5 it lasts 80 + 2 × 70 = 220.
        return (int) (80 + Math.max(0f, magnitude - 3f) * 70f);
    }

    /**
     * Horizontal reach of the shaking, in blocks: 24 blocks at M3.0, growing with magnitude and capped
     * at 400. Shaking beyond this distance is always zero.
     */
    public static float radius(float magnitude) {
        // At M5 the reach is 24 × 1.6² ≈ 61 blocks. The 400 cap is reached near M9.
        return (float) Math.min(400.0, 24.0 * Math.pow(1.6, magnitude - 3f));
    }

    /** Global multiplier from magnitude 2.5 up to a clamped value of 1 at magnitude 8.5. */
    public static float strength(float magnitude) {
        // The strength is floored at 0.05 for weak quakes. At M5.5 it is 0.5.
        return Mth.clamp((magnitude - 2.5f) / 6f, 0.05f, 1f);
    }

    /**
     * Shaking envelope over the quake's duration: a gentle rumble, a ramp to full strength, a plateau,
     * then a linear fade. Zero outside [0, 1].
     *
     * @param t     fraction of the deterministic duration
     */
    public static float envelope(float t) {
        if (t < 0f || t > 1f) {
            return 0f;
        }
        if (t < 0.12f) {
            // The segments meet with no jumps: 0.25 at t = 0.12, 1 at 0.30, and 0 at 1.
            return 0.25f * t / 0.12f;
        }
        if (t < 0.30f) {
            return 0.25f + 0.75f * (t - 0.12f) / 0.18f;
        }
        if (t < 0.70f) {
            return 1f;
        }
        return 1f - (t - 0.70f) / 0.30f;
    }

    /** True once the quake has passed its initial rumble. */
    public static boolean mainPhase(int age, float magnitude) {
        return age > duration(magnitude) * 0.12f;
    }

    /**
     * Local shaking intensity at a given distance and quake age, in [0, 1]. Zero before the wave has
     * arrived, so the quake visibly sweeps outward at {@link #WAVE_SPEED}.
     *
     * @param age       simulated time since the quake began, in ticks
     */
    public static float local(float magnitude, double distance, double age) {
        float radius = radius(magnitude);
        if (distance >= radius) {
            return 0f;
        }
        // Shaking at 40 blocks begins 10 ticks after the quake starts, because the wave travels at
        // 4 blocks per tick.
        double arrival = age - distance / WAVE_SPEED;
        if (arrival < 0.0) {
            return 0f;
        }
        // Falloff is 1 at the epicentre and drops to 0 at the radius.
        float falloff = (float) Math.pow(1.0 - distance / radius, 0.8);
        float envelope = envelope((float) (arrival / duration(magnitude)));
        return envelope * falloff * strength(magnitude);
    }

    /** The age by which {@link #local} can be non-zero at any distance within {@link #radius}. */
    public static int totalTicks(float magnitude) {
        // At M5 this is 220 + ceil(61.4 / 4) = 236 ticks.
        return duration(magnitude) + (int) Math.ceil(radius(magnitude) / WAVE_SPEED);
    }
}
