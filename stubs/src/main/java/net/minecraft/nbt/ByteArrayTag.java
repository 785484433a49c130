// Stand-in for Minecraft's net.minecraft.nbt.ByteArrayTag.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * As a record it compares value arrays by identity, while Minecraft's ByteArrayTag compares their
 * contents.
 */
public record ByteArrayTag(byte[] value) implements Tag {
    @Override
    public Tag copy() { return new ByteArrayTag(value.clone()); }

    @Override
    public String toString() { return Arrays.toString(value); }
}
