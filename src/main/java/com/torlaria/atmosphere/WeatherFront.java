package com.torlaria.atmosphere;

import net.minecraft.nbt.CompoundTag;

/**
 * A persisted weather front.
 *
 * <p>A front is a line, one {@link #length} in size, oriented perpendicular to
 * {@link #heading} (compass degrees: 0 = north, 90 = east), that advances
 * along its heading.</p>
 */
public final class WeatherFront {
    public int id;
    public FrontType type;
    public double x;
    public double z;
    public float heading;
    /** Sweep speed. */
    public float speed;
    public float intensity;
    /** Line length. */
    public float length;
    /** Cumulative distance swept. */
    public float distanceTravelled;
    public int age;

    public WeatherFront(int id, FrontType type, double x, double z, float heading, float speed, float intensity, float length) {
        this.id = id;
        this.type = type;
        this.x = x;
        this.z = z;
        this.heading = heading;
        this.speed = speed;
        this.intensity = intensity;
        this.length = length;
    }

    public WeatherFront copy() {
        WeatherFront f = new WeatherFront(id, type, x, z, heading, speed, intensity, length);
        f.distanceTravelled = distanceTravelled;
        f.age = age;
        return f;
    }

    /** The unit vector along which the front advances. */
    public double headingX() {
        // Heading 90 gives (1, 0), east. Heading 0 gives (0, −1), so north is −z.
        return Math.sin(Math.toRadians(this.heading));
    }

    public double headingZ() {
        return -Math.cos(Math.toRadians(this.heading));
    }

    /**
     * Signed distance from the front line at the point: positive for points
     * ahead of the line (toward the heading), negative for points behind it.
     * Returns {@link Double#NaN} for points off either end of the line.
     */
    public double signedDistance(double px, double pz) {
        double dx = px - this.x;
        double dz = pz - this.z;
        double hx = headingX();
        double hz = headingZ();
        // The heading vector is unit length, so the dot product is already a distance.
        double along = dx * hx + dz * hz;
        // Right-hand normal of the heading, (cos, sin).
        double lateral = dx * (-hz) + dz * hx;
        // Points past half the length return NaN. Every comparison with NaN is false, so callers
        // must test for NaN explicitly.
        if (Math.abs(lateral) > this.length * 0.5) {
            return Double.NaN;
        }
        return along;
    }

    /** The two end points of the line, (x0, z0, x1, z1). */
    public double[] endpoints() {
        double hx = headingX();
        double hz = headingZ();
        double half = this.length * 0.5;
        // This reduces to (x + hz·h, z − hx·h) and (x − hz·h, z + hx·h). Heading 90 with length
        // 128 gives (x, z − 64) and (x, z + 64), a north–south line.
        return new double[] {
            this.x - hz * half * -1.0, this.z - hx * half,
            this.x + hz * half * -1.0, this.z + hx * half
        };
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", this.id);
        // The type is stored as an ordinal, so FrontType constants must keep their order.
        tag.putInt("type", this.type.ordinal());
        tag.putDouble("x", this.x);
        tag.putDouble("z", this.z);
        tag.putFloat("heading", this.heading);
        tag.putFloat("speed", this.speed);
        tag.putFloat("intensity", this.intensity);
        tag.putFloat("length", this.length);
        tag.putFloat("travelled", this.distanceTravelled);
        tag.putInt("age", this.age);
        return tag;
    }

    public static WeatherFront load(CompoundTag tag) {
        // Missing keys fall back to defaults. A tag without speed loads a stationary front, and
        // one without length loads 128.
        WeatherFront f = new WeatherFront(
                tag.getIntOr("id", 0),
                FrontType.byId(tag.getIntOr("type", 0)),
                tag.getDoubleOr("x", 0.0),
                tag.getDoubleOr("z", 0.0),
                tag.getFloatOr("heading", 0.0F),
                tag.getFloatOr("speed", 0.0F),
                tag.getFloatOr("intensity", 0.0F),
                tag.getFloatOr("length", 128.0F));
        f.distanceTravelled = tag.getFloatOr("travelled", 0.0F);
        f.age = tag.getIntOr("age", 0);
        return f;
    }
}
