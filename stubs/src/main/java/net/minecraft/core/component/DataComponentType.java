// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** A typed item data key. Nothing saves or syncs item data here, so its codecs are not kept. */
public final class DataComponentType<T> {
    public static <T> Builder<T> builder() { return new Builder<>(); }

    public static class Builder<T> {
        public Builder<T> persistent(Codec<T> codec) { return this; }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) { return this; }

        public DataComponentType<T> build() { return new DataComponentType<>(); }
    }
}
