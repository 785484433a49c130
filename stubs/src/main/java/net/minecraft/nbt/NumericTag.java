// Stand-in for Minecraft's net.minecraft.nbt.NumericTag (one class for byte/short/int/long/float/double tags).
package net.minecraft.nbt;

/** A number tag; {@code value} keeps its Java type (Byte, Integer, Long, Float, Double...). Booleans are bytes. */
public record NumericTag(Number value) implements Tag {
    public static NumericTag valueOf(Number n) { return new NumericTag(n); }

    public static NumericTag valueOf(boolean b) { return new NumericTag((byte) (b ? 1 : 0)); }

    @Override
    public Tag copy() { return this; }

    @Override
    public String toString() {
        if (value instanceof Float f && (f.isNaN() || f.isInfinite())) return "0";
        if (value instanceof Double d && (d.isNaN() || d.isInfinite())) return "0";
        return value.toString();
    }
}
