// Stand-in for Minecraft's net.minecraft.core.Registry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * A registry: Identifier <-> value, in registration order. Built-in ones are in BuiltInRegistries (also findable by
 * key via {@code BuiltInRegistries.REGISTRY.getValue(registryKey.identifier())}); data-pack ones are {@code new
 * Registry<>(key)} collected in a RegistryAccess. Register with {@code Registry.register(registry, id, value)} (or
 * a ResourceKey; {@link #registerForHolder} returns the Holder.Reference). A registered value's holder:
 * {@code registry.wrapAsHolder(value)} (e.g. for Block.builtInRegistryHolder()). Tags: {@link #bindTag} sets a
 * tag's contents (the tag loader calls it); {@code getOrThrow(tagKey)} gives the (live) named set.
 */
public class Registry<T> implements HolderGetter<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.registerForHolder(ResourceKey.create(registry.key, id), value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.registerForHolder(key, value);
        return value;
    }

    public Holder.Reference<T> registerForHolder(ResourceKey<T> key, T value) {
        if (byId.containsKey(key.identifier())) throw new IllegalStateException("Duplicate registration " + key);
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice: " + key);
        Holder.Reference<T> ref = new Holder.Reference<>(key, value);
        byId.put(key.identifier(), ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Sets the contents of {@code tag} (replacing earlier contents) and the tags seen by each holder. */
    public void bindTag(TagKey<T> tag, List<? extends Holder<T>> contents) {
        HolderSet.Named<T> set = tags.computeIfAbsent(tag, HolderSet.Named::new);
        for (Holder<T> h : set.contents) if (h instanceof Holder.Reference<T> r) r.tags.remove(tag);
        set.contents = List.copyOf(contents);
        for (Holder<T> h : set.contents) if (h instanceof Holder.Reference<T> r) r.tags.add(tag);
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> r = byId.get(id);
        return r == null ? null : r.value();
    }

    public T getValue(ResourceKey<T> key) { return getValue(key.identifier()); }

    public Identifier getKey(T value) {
        Holder.Reference<T> r = byValue.get(value);
        return r == null ? null : r.key().identifier();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return get(key.identifier()); }

    /** The named set for {@code tag}, created empty when no contents were bound yet. */
    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.of(tags.computeIfAbsent(tag, HolderSet.Named::new));
    }

    /** The holder of a registered value (throws when {@code value} is not registered here). */
    public Holder.Reference<T> wrapAsHolder(T value) {
        Holder.Reference<T> r = byValue.get(value);
        if (r == null) throw new IllegalStateException("Not registered in " + this + ": " + value);
        return r;
    }

    public Set<Identifier> keySet() { return byId.keySet(); }

    public int size() { return byId.size(); }

    public Stream<T> stream() { return byId.values().stream().map(Holder.Reference::value); }

    public Stream<Holder.Reference<T>> listElements() { return byId.values().stream(); }

    @Override
    public Iterator<T> iterator() { return stream().iterator(); }

    @Override
    public String toString() { return "Registry[" + key.identifier() + "]"; }
}
