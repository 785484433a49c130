// Stand-in for Minecraft's net.minecraft.core.HolderLookup.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    /** Finds registries by key. */
    interface Provider {
        <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> key);

        /**
         * This returns the Registry itself, where Minecraft's lookup gives a
         * HolderLookup.RegistryLookup.
         */
        default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
            return lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key));
        }
    }
}
