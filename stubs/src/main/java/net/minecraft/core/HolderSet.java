// Stand-in for Minecraft's net.minecraft.core.HolderSet.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

/** A list of holders: {@link Direct} (listed) or {@link Named} (a tag, contents bound by its registry). */
public abstract class HolderSet<T> implements Iterable<Holder<T>> {
    abstract List<Holder<T>> contents();

    public abstract Optional<TagKey<T>> unwrapKey();

    public Stream<Holder<T>> stream() { return contents().stream(); }
    public int size() { return contents().size(); }
    @Override public Iterator<Holder<T>> iterator() { return contents().iterator(); }

    public boolean contains(Holder<T> h) {
        for (Holder<T> e : contents()) {
            if (e == h) return true;
            Optional<?> k = e.unwrapKey();
            if (k.isPresent() ? k.equals(h.unwrapKey()) : h.unwrapKey().isEmpty() && e.value() == h.value()) return true;
        }
        return false;
    }

    @SafeVarargs
    public static <T> Direct<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }

    public static <T> Direct<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    public static final class Direct<T> extends HolderSet<T> {
        private final List<Holder<T>> contents;
        Direct(List<Holder<T>> contents) { this.contents = contents; }
        List<Holder<T>> contents() { return contents; }
        public Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public String toString() { return "Direct" + contents; }
    }

    public static final class Named<T> extends HolderSet<T> {
        private final TagKey<T> key;
        /**
         * This starts empty, so an unbound tag reads as an empty set here, while Minecraft throws
         * when an unbound tag's contents are read.
         */
        List<Holder<T>> contents = List.of();
        Named(TagKey<T> key) { this.key = key; }
        public TagKey<T> key() { return key; }
        List<Holder<T>> contents() { return contents; }
        public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public String toString() { return "Named(" + key + ")" + contents; }
    }
}
