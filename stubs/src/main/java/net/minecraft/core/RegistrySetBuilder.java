// Stand-in for Minecraft's net.minecraft.core.RegistrySetBuilder.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;

/** Bootstraps for data-pack registries; {@link #build} runs them in the order added. */
public class RegistrySetBuilder {
    public interface RegistryBootstrap<T> {
        void run(BootstrapContext<T> context);
    }

    private record Entry<T>(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {}

    private final List<Entry<?>> entries = new ArrayList<>();

    public <T> RegistrySetBuilder add(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        entries.add(new Entry<>(key, bootstrap));
        return this;
    }

    /** The keys of the registries this builder fills, in the order added. */
    public List<ResourceKey<? extends Registry<?>>> registryKeys() {
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>();
        for (Entry<?> e : entries) keys.add(e.key());
        return keys;
    }

    /**
     * Runs every bootstrap. Entries go into {@code base}'s registry of that key when it has one, else into a new
     * registry. Lookups see the registries built so far, then {@code base}. Returns the built registries over base.
     */
    public RegistryAccess build(HolderLookup.Provider base) {
        List<Registry<?>> built = new ArrayList<>();
        for (Entry<?> e : entries) built.add(run(e, base, new RegistryAccess(built, base)));
        return new RegistryAccess(built, base);
    }

    private static <T> Registry<T> run(Entry<T> e, HolderLookup.Provider base, RegistryAccess access) {
        Registry<T> target = base.lookup(e.key()).orElseGet(() -> new Registry<>(e.key()));
        e.bootstrap().run(new BootstrapContext<>() {
            @Override
            public Holder.Reference<T> register(ResourceKey<T> key, T value) {
                return target.registerForHolder(key, value);
            }

            @Override
            public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> key) {
                @SuppressWarnings("unchecked")
                ResourceKey<Registry<S>> k = (ResourceKey<Registry<S>>) (ResourceKey<?>) key;
                return k.equals(e.key()) ? (HolderGetter<S>) (HolderGetter<?>) target
                        : access.lookup(k).map(r -> (HolderGetter<S>) r).orElseGet(() -> {
                            throw new IllegalStateException("Missing registry " + key);
                        });
            }
        });
        return target;
    }
}
