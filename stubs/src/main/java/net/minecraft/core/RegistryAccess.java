// Stand-in for Minecraft's net.minecraft.core.RegistryAccess.
package net.minecraft.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The given (data-pack) registries, then those of {@code parent} (by default the built-in ones). */
public class RegistryAccess implements HolderLookup.Provider {
    /**
     * This is a class built from a collection of registries, whereas Minecraft's RegistryAccess is
     * an interface.
     */
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();
    private final HolderLookup.Provider parent;

    public RegistryAccess(Collection<? extends Registry<?>> registries) { this(registries, null); }

    public RegistryAccess(Collection<? extends Registry<?>> registries, HolderLookup.Provider parent) {
        for (Registry<?> r : registries) this.registries.put(r.key(), r);
        this.parent = parent;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<T>> key) {
        Registry<?> r = registries.get(key);
        if (r != null) return Optional.of((Registry<T>) r);
        if (parent != null) return parent.lookup(key);
        return Optional.ofNullable((Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.identifier()));
    }
}
