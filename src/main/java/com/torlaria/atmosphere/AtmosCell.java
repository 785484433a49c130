package com.torlaria.atmosphere;

/**
 * One tile of the atmospheric grid. Holds the dynamic state (pressure,
 * temperature, humidity, wind, cloud, precipitation) plus the baseline and
 * region description for the area the tile covers.
 *
 * <p>Cells are stored in {@link AtmosphereData}; {@link #applySimulated} copies
 * back only the state fields, leaving the baseline and region description alone.
 */
public final class AtmosCell {

    /** Number of floats a cell persists (see {@link #writeFloats} / {@link #readFloats}). */
    public static final int FLOAT_COUNT = 30;

    // ---- identity ------------------------------------------------------
    public final int cx;
    public final int cz;

    // ---- dynamic state -------------------------------------------------
    /** Pressure, millibars. */
    public float pressure = 1013.0f;
    public float temperature;
    public float humidity;
    /** Wind along X — positive eastward. */
    public float windX;
    /** Wind along Z — positive toward +Z (south in MC). */
    public float windZ;
    public float cloudCover;
    /** Temperature aloft. */
    public float tempAloft;
    public PrecipType precip = PrecipType.NONE;
    /** Precipitation strength. */
    public float precipIntensity;
    /** Rainfall contribution. */
    public float rainfall;
    /** Flood level of the cell. */
    public float floodLevel;
    /** Surface inversion strength. */
    public float inversion;

    // ---- previous state -------------------------------------------------
    public float prevPressure = 1013.0f;
    public float prevTemperature;
    public float prevHumidity;
    public float prevWindSpeed;
    public float prevCloudCover;

    // ---- persistent baseline + region description ----------------------
    public float baseTemperature;
    public float baseHumidity;
    public float basePressure = 1013.0f;
    /** Average surface Y of the region. */
    public float surfaceY = 64f;
    /** Fraction of the region covered by water. */
    public float waterFraction;
    /** Per-cell storminess multiplier. */
    public float stormBias = 1f;
    /** Infiltration factor; defaults to 1. */
    public float infiltration = 1f;
    /** Arid-climate flag. */
    public boolean arid;
    /** Ocean surface flag. */
    public boolean ocean;

    /** Step at which a front last passed over this cell. {@code -1} = none. */
    public long lastFrontPassStep = -1L;
    /** Which kind of front that was. Only meaningful once a pass is recorded. */
    public FrontType lastFrontType = FrontType.COLD;

    public AtmosCell(int cx, int cz) {
        this.cx = cx;
        this.cz = cz;
    }

    public long key() {
        return key(cx, cz);
    }

    public static long key(int cx, int cz) {
        // cz is masked to its low 32 bits so a negative cz does not sign-extend over cx; (1, -1)
        // packs to 0x00000001FFFFFFFF.
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    /** Grid X recovered from a {@link #key}. */
    public static int keyX(long key) {
        // The arithmetic shift brings back a negative cx.
        return (int) (key >> 32);
    }

    /** Grid Z recovered from a {@link #key}. */
    public static int keyZ(long key) {
        // The cast keeps the low 32 bits, which are cz with its sign.
        return (int) key;
    }

    // ---- derived accessors ---------------------------------------------

    public float windSpeed() {
        return (float) Math.sqrt(windX * windX + windZ * windZ);
    }

    /** Compass heading in degrees (0 = north = -Z, clockwise: east = 90). */
    public float windHeading() {
        // atan2(x, -z) puts 0 on -Z and turns clockwise. windX 1, windZ 0 gives 90; windX 0, windZ
        // 1 gives 180.
        float deg = (float) Math.toDegrees(Math.atan2(windX, -windZ));
        // atan2 yields (-180, 180], so negative results are shifted into [0, 360).
        return deg < 0.0f ? deg + 360.0f : deg;
    }

    /**
     * This cell's current air-mass classification against the given temperature and
     * humidity thresholds, computed from the live state.
     */
    public AirMass airMass(double warmTemperature, double moistHumidity) {
        return AirMass.classify(temperature, humidity, warmTemperature, moistHumidity);
    }

    // ---- copying --------------------------------------------------------

    public AtmosCell copy() {
        AtmosCell c = new AtmosCell(cx, cz);
        c.copyFrom(this);
        return c;
    }

    /** Overwrites this cell's fields with another cell's (same grid position). */
    public void copyFrom(AtmosCell o) {
        this.pressure = o.pressure;
        this.temperature = o.temperature;
        this.humidity = o.humidity;
        this.windX = o.windX;
        this.windZ = o.windZ;
        this.cloudCover = o.cloudCover;
        this.tempAloft = o.tempAloft;
        this.precip = o.precip;
        this.precipIntensity = o.precipIntensity;
        this.rainfall = o.rainfall;
        this.floodLevel = o.floodLevel;
        this.inversion = o.inversion;
        this.prevPressure = o.prevPressure;
        this.prevTemperature = o.prevTemperature;
        this.prevHumidity = o.prevHumidity;
        this.prevWindSpeed = o.prevWindSpeed;
        this.prevCloudCover = o.prevCloudCover;
        this.baseTemperature = o.baseTemperature;
        this.baseHumidity = o.baseHumidity;
        this.basePressure = o.basePressure;
        this.surfaceY = o.surfaceY;
        this.waterFraction = o.waterFraction;
        this.stormBias = o.stormBias;
        this.infiltration = o.infiltration;
        this.arid = o.arid;
        this.ocean = o.ocean;
        this.lastFrontPassStep = o.lastFrontPassStep;
        this.lastFrontType = o.lastFrontType;
    }

    /**
     * Copies back only the simulation-owned state from a stepped cell, leaving this
     * cell's identity and baseline/region description untouched.
     */
    public void applySimulated(AtmosCell o) {
        this.pressure = o.pressure;
        this.temperature = o.temperature;
        this.humidity = o.humidity;
        this.windX = o.windX;
        this.windZ = o.windZ;
        this.cloudCover = o.cloudCover;
        this.tempAloft = o.tempAloft;
        this.precip = o.precip;
        this.precipIntensity = o.precipIntensity;
        this.rainfall = o.rainfall;
        this.floodLevel = o.floodLevel;
        this.inversion = o.inversion;
        this.prevPressure = o.prevPressure;
        this.prevTemperature = o.prevTemperature;
        this.prevHumidity = o.prevHumidity;
        this.prevWindSpeed = o.prevWindSpeed;
        this.prevCloudCover = o.prevCloudCover;
        this.lastFrontPassStep = o.lastFrontPassStep;
        this.lastFrontType = o.lastFrontType;
    }

    // ---- float[] serialization -----------------------------------------

    /** Writes this cell's persisted fields as {@link #FLOAT_COUNT} floats. */
    public void writeFloats(float[] out, int offset) {
        int i = offset;
        out[i++] = pressure;
        out[i++] = temperature;
        out[i++] = humidity;
        out[i++] = windX;
        out[i++] = windZ;
        out[i++] = cloudCover;
        out[i++] = tempAloft;
        // Stored by ordinal, so reordering the PrecipType constants changes how saved cells read
        // back.
        out[i++] = precip.ordinal();
        out[i++] = precipIntensity;
        out[i++] = rainfall;
        out[i++] = floodLevel;
        out[i++] = inversion;
        out[i++] = prevPressure;
        out[i++] = prevTemperature;
        out[i++] = prevHumidity;
        out[i++] = prevWindSpeed;
        out[i++] = prevCloudCover;
        out[i++] = baseTemperature;
        out[i++] = baseHumidity;
        out[i++] = basePressure;
        out[i++] = surfaceY;
        out[i++] = waterFraction;
        out[i++] = stormBias;
        out[i++] = infiltration;
        out[i++] = arid ? 1f : 0f;
        out[i++] = ocean ? 1f : 0f;
        // A float holds integers exactly only up to 24 bits, so the step is split into bits 0-23
        // and 24-47, and higher bits are dropped. Step 20,000,000 stores 3,222,784 and 1.
        out[i++] = (float) (lastFrontPassStep & 0xFFFFFFL);
        out[i++] = (float) ((lastFrontPassStep >> 24) & 0xFFFFFFL);
        // A negative step is kept only as this flag and always reads back as -1.
        out[i++] = lastFrontPassStep < 0 ? 1f : 0f;
        // This is slot offset + 29, the 30th, so out needs at least offset + FLOAT_COUNT entries.
        out[i] = lastFrontType.ordinal();
    }

    /** Inverse of {@link #writeFloats}. */
    public void readFloats(float[] in, int offset) {
        int i = offset;
        pressure = in[i++];
        temperature = in[i++];
        humidity = in[i++];
        windX = in[i++];
        windZ = in[i++];
        cloudCover = in[i++];
        tempAloft = in[i++];
        precip = PrecipType.byId((int) in[i++]);
        precipIntensity = in[i++];
        rainfall = in[i++];
        floodLevel = in[i++];
        inversion = in[i++];
        prevPressure = in[i++];
        prevTemperature = in[i++];
        prevHumidity = in[i++];
        prevWindSpeed = in[i++];
        prevCloudCover = in[i++];
        baseTemperature = in[i++];
        baseHumidity = in[i++];
        basePressure = in[i++];
        surfaceY = in[i++];
        waterFraction = in[i++];
        stormBias = in[i++];
        infiltration = in[i++];
        // Booleans were written as 0 or 1, and 0.5 splits them.
        arid = in[i++] > 0.5f;
        ocean = in[i++] > 0.5f;
        long fpLow = (long) in[i++];
        long fpHigh = (long) in[i++];
        boolean fpNever = in[i++] > 0.5f;
        // The flag takes precedence over the two chunks. Otherwise low | high << 24 rebuilds the
        // step, e.g. 3,222,784 | 1 << 24 = 20,000,000.
        lastFrontPassStep = fpNever ? -1L : (fpLow | (fpHigh << 24));
        // Also by ordinal, so the FrontType constant order must match the one the save was written
        // with.
        lastFrontType = FrontType.byId((int) in[i]);
    }
}
