// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * As a record it compares value arrays by identity, while Minecraft's IntArrayTag compares their
 * contents.
 */
public record IntArrayTag(int[] value) implements Tag {
    @Override
    public Tag copy() { return new IntArrayTag(value.clone()); }

    @Override
    public String toString() { return Arrays.toString(value); }
}
