// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry entry named before it exists: resolved from its registry once registered (else get() throws). */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /**
     * Looks the entry up again on every call, while NeoForge's holder binds once and keeps the
     * reference.
     */
    @SuppressWarnings("unchecked")
    private Holder.Reference<R> ref() {
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(key.registry());
        Holder.Reference<R> ref = registry == null ? null : registry.get(key).orElse(null);
        if (ref == null) throw new IllegalStateException("Registry entry not present: " + key);
        return ref;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        return (T) ref().value();
    }

    @Override
    public R value() {
        return ref().value();
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return ref().is(tag);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        return ref().tags();
    }

    @Override
    public boolean equals(Object o) {
        // Here it equals only other DeferredHolders. NeoForge's also matches any reference Holder
        // with the same key.
        return o instanceof DeferredHolder<?, ?> h && h.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
