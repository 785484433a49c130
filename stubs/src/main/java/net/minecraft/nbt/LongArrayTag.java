// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * As a record it compares value arrays by identity, while Minecraft's LongArrayTag compares their
 * contents.
 */
public record LongArrayTag(long[] value) implements Tag {
    @Override
    public Tag copy() { return new LongArrayTag(value.clone()); }

    @Override
    public String toString() { return Arrays.toString(value); }
}
