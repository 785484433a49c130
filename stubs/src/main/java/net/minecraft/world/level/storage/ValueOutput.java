// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueOutput.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

/** Writes saved values into a CompoundTag ({@link #tag()}). */
public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) { this.tag = tag; }

    public void putInt(String key, int v) { tag.putInt(key, v); }
    public void putLong(String key, long v) { tag.putLong(key, v); }
    public void putFloat(String key, float v) { tag.putFloat(key, v); }
    public void putDouble(String key, double v) { tag.putDouble(key, v); }
    public void putBoolean(String key, boolean v) { tag.putBoolean(key, v); }

    public <T> void store(String key, Codec<T> codec, T value) { tag.put(key, codec.encode(value)); }
}
