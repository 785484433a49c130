package com.torlaria.atmosphere;

/**
 * Tropical-cyclone structure: calm eye, a maximum-wind eyewall that widens
 * with Category, and a gradual outer decay.
 */
public final class Typhoon {

    private Typhoon() {}

    /** Radius of the eye; grows with category. */
    public static float eyeRadius(int category) {
        // Category 1 gives an eye of 21 and Category 5 gives 41.
        return 16.0F + 5.0F * category;
    }

    /** Outer edge of the maximum-wind eyewall, 1.8x the eye radius. */
    public static float wallRadius(int category) {
        return eyeRadius(category) * 1.8F;
    }

    /** Intensity level 1..5 from a 0..1 intensity (the Category 1..5 scale). */
    public static int categoryFromIntensity(float intensity) {
        float p = Math.max(0.0F, Math.min(1.0F, intensity));
        // Same formula as StormRecord.category(), so both give the same category.
        return Math.max(1, Math.min(5, 1 + (int) Math.floor(p * p * 5.0F)));
    }

    /**
     * Normalized wind in [0, 1] at {@code distance} from the center:
     * near-calm eye, linear climb at the eye's edge to 1.0 across the eyewall,
     * then a gradual outer decay; zero at or beyond {@code radius}.
     */
    public static float windAt(int category, double distance, double radius) {
        float eye = eyeRadius(category);
        float wall = wallRadius(category);
        // This check comes first, so a radius smaller than the eye or eyewall cuts the wind to
        // zero.
        if (distance >= radius) {
            return 0.0F;
        }
        // Inside 85% of the eye the wind rises linearly to 0.068.
        if (distance < eye * 0.85) {
            return (float) (0.08 * distance / eye);
        }
        if (distance < eye) {
            return (float) ((distance - eye * 0.85) / (eye * 0.15));
        }
        if (distance <= wall) {
            return 1.0F;
        }
        // Category 3 with radius 200 at distance 100: (55.8/100)^0.6 ≈ 0.705, times 0.75 gives
        // about 0.53.
        return (float) (Math.pow(wall / distance, 0.6) * (1.0 - (distance / radius) * 0.5));
    }

    /** True inside the calm eye. */
    public static boolean inEye(int category, double distance) {
        return distance < eyeRadius(category) * 0.85;
    }
}
