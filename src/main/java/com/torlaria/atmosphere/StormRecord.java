package com.torlaria.atmosphere;

import net.minecraft.nbt.CompoundTag;

/**
 * A persisted storm: a moving weather system with a life cycle, a rising and
 * decaying intensity curve, and an EF rating or cyclone category derived from
 * its peak intensity.
 */
public final class StormRecord {
    public int id;
    public StormType type;
    public double x;
    public double z;

    /** Peak intensity the storm will reach (0..1). */
    public float peakIntensity;
    /** Current intensity. */
    public float intensity;
    public int ageTicks;
    public int lifetimeTicks;
    public float radius;
    public boolean tornadoRequested;
    /** {@code id} of the storm that spawned this one, or -1 for a primary storm. */
    public int parentId = -1;
    /** Custom name; when empty a name is picked from the list by id. */
    public String name = "";
    public boolean chasing;
    /** Chase target position (x, z); NaN when unset. */
    public double chaseX = Double.NaN;
    public double chaseZ = Double.NaN;

    private static final String[] NAMES = {
        "Betty", "Alex", "Chloe", "Darius", "Elena", "Farid", "Greta", "Hugo",
        "Iris", "Jonas", "Kira", "Leo", "Maya", "Nadia", "Omar", "Priya",
        "Rafael", "Sara", "Tariq", "Vera", "Walid", "Yara", "Zane"};

    public StormRecord(int id, StormType type, double x, double z, float peakIntensity, int lifetimeTicks, float radius) {
        this.id = id;
        this.type = type;
        this.x = x;
        this.z = z;
        this.peakIntensity = peakIntensity;
        this.lifetimeTicks = lifetimeTicks;
        this.radius = radius;
    }

    public StormRecord copy() {
        StormRecord s = new StormRecord(id, type, x, z, peakIntensity, lifetimeTicks, radius);
        s.intensity = intensity;
        s.ageTicks = ageTicks;
        s.tornadoRequested = tornadoRequested;
        s.parentId = parentId;
        s.name = name;
        s.chasing = chasing;
        s.chaseX = chaseX;
        s.chaseZ = chaseZ;
        return s;
    }

    /**
     * The storm's envelope: smooth-stepped ramp up over the first 20% of its
     * life, plateau, then decay over the final 40%.
     */
    public float curve() {
        if (lifetimeTicks <= 0) {
            return 0.0F;
        }
        // Age is clamped so a storm past its lifetime stays at the end of the curve. At t = 1 the
        // fall term is 0, so the curve is 0 there.
        float t = Math.min(1.0F, (float) ageTicks / (float) lifetimeTicks);
        float rise = Math.min(1.0F, t / 0.2F);
        float fall = t < 0.6F ? 1.0F : 1.0F - (t - 0.6F) / 0.4F;
        // This is a smoothstep of the rise term. At 10% of life, rise = 0.5 and 0.5·0.5·(3 − 1) =
        // 0.5, so the curve is half the peak. At 80% of life, fall = 0.5.
        return peakIntensity * rise * rise * (3.0F - 2.0F * rise) * Math.max(0.0F, fall);
    }

    /** EF rating 0..5 from peak intensity (quadratic scale). */
    public int efRating() {
        float p = Math.max(0.0F, Math.min(1.0F, peakIntensity));
        // Peak 0.9 gives 0.81·6 = 4.86, which is EF4. EF5 needs p² ≥ 5/6 (p ≈ 0.913). At p = 1 the
        // result would be 6, so it is clamped to 5.
        return Math.min(5, (int) Math.floor(p * p * 6.0F));
    }

    /** Tropical-cyclone category 1..5 from peak intensity (quadratic scale). */
    public int category() {
        float p = Math.max(0.0F, Math.min(1.0F, peakIntensity));
        // Peak 0 still gives Category 1. At p = 1 the result would be 1 + 5 = 6, so it is clamped
        // to 5.
        return Math.max(1, Math.min(5, 1 + (int) Math.floor(p * p * 5.0F)));
    }

    /** The peak intensity that yields Category {@code category}. */
    public static float peakForCategory(int category) {
        // Returns the middle of the category's band. Category 3 gives sqrt(2.5/5) ≈ 0.707, and
        // 0.5·5 = 2.5 floors to 2, plus 1 gives 3. Out-of-range categories are clamped to 1..5
        // first.
        return (float) Math.min(1.0, Math.sqrt((Math.max(1, Math.min(5, category)) - 0.5) / 5.0));
    }

    public String displayName() {
        // floorMod keeps negative ids inside the name list.
        return name.isEmpty() ? NAMES[Math.floorMod(id, NAMES.length)] : name;
    }

    public boolean hasChaseTarget() {
        return chasing && !Double.isNaN(chaseX) && !Double.isNaN(chaseZ);
    }

    public boolean expired() {
        // A lifetime of zero or less counts as expired at once.
        return ageTicks >= lifetimeTicks;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", id);
        tag.putInt("type", type.ordinal());
        tag.putDouble("x", x);
        tag.putDouble("z", z);
        tag.putFloat("peak", peakIntensity);
        tag.putFloat("intensity", intensity);
        tag.putInt("age", ageTicks);
        tag.putInt("lifetime", lifetimeTicks);
        tag.putFloat("radius", radius);
        tag.putBoolean("tornado", tornadoRequested);
        tag.putInt("parent", parentId);
        // The key is written only when a name is set. On load, a missing key becomes "".
        if (!name.isEmpty()) {
            tag.putString("name", name);
        }
        // Only true is written. A missing key loads as false.
        if (chasing) {
            tag.putBoolean("chasing", true);
        }
        return tag;
    }

    public static StormRecord load(CompoundTag tag) {
        // The chase target is not stored. A loaded storm keeps its chasing flag but has NaN
        // targets, so hasChaseTarget() is false until a target is set again.
        StormRecord s = new StormRecord(
                tag.getIntOr("id", 0),
                StormType.byId(tag.getIntOr("type", 0)),
                tag.getDoubleOr("x", 0.0),
                tag.getDoubleOr("z", 0.0),
                tag.getFloatOr("peak", 0.5F),
                tag.getIntOr("lifetime", 2400),
                tag.getFloatOr("radius", 128.0F));
        s.intensity = tag.getFloatOr("intensity", 0.0F);
        s.ageTicks = tag.getIntOr("age", 0);
        s.tornadoRequested = tag.getBooleanOr("tornado", false);
        s.parentId = tag.getIntOr("parent", -1);
        s.name = tag.getStringOr("name", "");
        s.chasing = tag.getBooleanOr("chasing", false);
        return s;
    }
}
