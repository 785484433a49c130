// Stand-in for Minecraft's net.minecraft.world.level.storage.ValueInput.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** Reads saved values back from a CompoundTag. */
public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) { this.tag = tag; }

    public int getIntOr(String key, int d) { return tag.getIntOr(key, d); }
    public long getLongOr(String key, long d) { return tag.getLongOr(key, d); }
    public float getFloatOr(String key, float d) { return tag.getFloatOr(key, d); }
    public double getDoubleOr(String key, double d) { return tag.getDoubleOr(key, d); }
    public boolean getBooleanOr(String key, boolean d) { return tag.getBooleanOr(key, d); }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tag.get(key);
        if (t == null) return Optional.empty();
        try {
            return Optional.of(codec.decode(t));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
