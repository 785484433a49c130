// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentType.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;
import java.util.function.Supplier;

/** A kind of data attached to holders (entities); a holder gets the default on first read. */
public final class AttachmentType<T> {
    final Supplier<T> defaultValue;

    private AttachmentType(Supplier<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        // Nothing here saves holders to disk or respawns a player into a new object, so these keep nothing.
        public Builder<T> serialize(MapCodec<T> codec) {
            return this;
        }

        public Builder<T> copyOnDeath() {
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValue);
        }
    }
}
