package com.torlaria.atmosphere;

import java.util.Locale;

/**
 * The kinds of frontal boundary modelled between air masses.
 *
 * <p>Besides the classic {@link #COLD}/{@link #WARM} pair there are {@link #OCCLUDED} and
 * {@link #STATIONARY} fronts. The id is the ordinal; out-of-range ids wrap around.
 *
 * @apiNote Internal.
 * @see WeatherFront
 */
public enum FrontType {
    /** Sharpest and narrowest front. */
    COLD(0xFF3060E0, 1.2f, 1.0f),
    /** Broad front with a gentle gradient. */
    WARM(0xFFE04030, 0.8f, 2.5f),
    /** An occluded front. */
    OCCLUDED(0xFFA040C0, 1.0f, 1.8f),
    /** A quasi-stationary boundary with the gentlest gradient. */
    STATIONARY(0xFF40A040, 0.6f, 1.5f);

    /**
     * Packed colour, given with a 0xFF top byte for every type.
     */
    private final int mapColor;
    /** How sharply temperature/pressure jump across. */
    private final float sharpness;
    /** Base thickness along the normal, in multiples of cell size. */
    private final float widthCells;

    FrontType(int mapColor, float sharpness, float widthCells) {
        this.mapColor = mapColor;
        this.sharpness = sharpness;
        this.widthCells = widthCells;
    }

    public int mapColor() { return mapColor; }

    public float sharpness() { return sharpness; }

    public float widthCells() { return widthCells; }

    /**
     * The key comes from the constant name, so renaming a constant changes its key.
     */
    public String translationKey() { return "torlaria.front_type." + name().toLowerCase(Locale.ROOT); }

    public static FrontType byId(int id) {
        FrontType[] v = values();
        // floorMod wraps negative ids as well: -1 gives STATIONARY and 5 gives WARM.
        return v[Math.floorMod(id, v.length)];
    }
}
