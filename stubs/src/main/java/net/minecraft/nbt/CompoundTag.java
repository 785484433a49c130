// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(t -> t, t -> {
        if (t instanceof CompoundTag c) return c;
        throw new IllegalArgumentException("Not a compound: " + t);
    });

    /**
     * Keys keep insertion order here, while Minecraft's CompoundTag keeps them in a HashMap with
     * no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) { return tags.put(key, value); }
    public void putInt(String key, int v) { put(key, NumericTag.valueOf(v)); }
    public void putLong(String key, long v) { put(key, NumericTag.valueOf(v)); }
    public void putFloat(String key, float v) { put(key, NumericTag.valueOf(v)); }
    public void putDouble(String key, double v) { put(key, NumericTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { put(key, NumericTag.valueOf(v)); }
    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }

    public Tag get(String key) { return tags.get(key); }
    public Set<String> keySet() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    private Optional<Number> num(String key) {
        return tags.get(key) instanceof NumericTag n ? Optional.of(n.value()) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) { return num(key).map(Number::intValue); }
    public Optional<Long> getLong(String key) { return num(key).map(Number::longValue); }
    public Optional<Float> getFloat(String key) { return num(key).map(Number::floatValue); }
    public Optional<Double> getDouble(String key) { return num(key).map(Number::doubleValue); }
    public Optional<Boolean> getBoolean(String key) { return num(key).map(n -> n.byteValue() != 0); }
    public Optional<String> getString(String key) {
        return tags.get(key) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }
    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }
    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }
    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? Optional.of(a.value()) : Optional.empty();
    }
    public Optional<long[]> getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag a ? Optional.of(a.value()) : Optional.empty();
    }

    public int getIntOr(String key, int def) { return getInt(key).orElse(def); }
    public long getLongOr(String key, long def) { return getLong(key).orElse(def); }
    public float getFloatOr(String key, float def) { return getFloat(key).orElse(def); }
    public double getDoubleOr(String key, double def) { return getDouble(key).orElse(def); }
    public boolean getBooleanOr(String key, boolean def) { return getBoolean(key).orElse(def); }
    public String getStringOr(String key, String def) { return getString(key).orElse(def); }
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }
    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.put(k, v.copy()));
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    /**
     * Prints indented JSON, while Minecraft's CompoundTag prints SNBT text.
     */
    @Override
    public String toString() { return toJson(); }
}
