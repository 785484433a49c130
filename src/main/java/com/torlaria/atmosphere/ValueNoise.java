package com.torlaria.atmosphere;

/**
 * Seeded value noise: lattice values hashed from the seed and the integer coordinates,
 * blended with a smoothstep curve. Every result lies in [0, 1] around 0.5, and depends only on
 * the seed and the coordinates, so two instances with one seed give the same field.
 */
public final class ValueNoise {

    private static final int OCTAVES = 4;

    private final long seed;

    public ValueNoise(long seed) {
        this.seed = seed;
    }

    /** 2-D noise in [0, 1]. */
    public double sample(double x, double z) {
        return sample(x, 0.0, z);
    }

    /** 3-D noise in [0, 1], continuous in every coordinate. */
    public double sample(double x, double y, double z) {
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        int z0 = (int) Math.floor(z);
        double fx = smooth(x - x0);
        double fy = smooth(y - y0);
        double fz = smooth(z - z0);
        double v00 = lerp(fx, lattice(x0, y0, z0), lattice(x0 + 1, y0, z0));
        double v10 = lerp(fx, lattice(x0, y0 + 1, z0), lattice(x0 + 1, y0 + 1, z0));
        double v01 = lerp(fx, lattice(x0, y0, z0 + 1), lattice(x0 + 1, y0, z0 + 1));
        double v11 = lerp(fx, lattice(x0, y0 + 1, z0 + 1), lattice(x0 + 1, y0 + 1, z0 + 1));
        return lerp(fz, lerp(fy, v00, v10), lerp(fy, v01, v11));
    }

    /** A few octaves of {@link #sample(double, double, double)}, normalised to [0, 1]. */
    public double fractal(double x, double y, double z) {
        double sum = 0.0;
        double amplitude = 1.0;
        double total = 0.0;
        double frequency = 1.0;
        for (int i = 0; i < OCTAVES; i++) {
            sum += amplitude * sample(x * frequency + i * 17.0, y * frequency, z * frequency - i * 31.0);
            total += amplitude;
            amplitude *= 0.5;
            frequency *= 2.0;
        }
        return sum / total;
    }

    private double lattice(int x, int y, int z) {
        long h = seed;
        h ^= x * 0x9E3779B97F4A7C15L;
        h = mix(h);
        h ^= y * 0xC2B2AE3D27D4EB4FL;
        h = mix(h);
        h ^= z * 0x165667B19E3779F9L;
        h = mix(h);
        return (h >>> 11) * 0x1.0p-53;
    }

    private static long mix(long h) {
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
        return h ^ (h >>> 33);
    }

    private static double smooth(double t) {
        return t * t * (3.0 - 2.0 * t);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }
}
