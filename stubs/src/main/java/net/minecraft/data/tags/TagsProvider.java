// Stand-in for Minecraft's net.minecraft.data.tags.TagsProvider.
package net.minecraft.data.tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Tags of one registry, written as "tags/<registry>/<tag>.json" under the tag's namespace. {@code E} is what
 * {@code add} takes: the entry itself (block, item) or its key.
 */
public abstract class TagsProvider<T, E> implements DataProvider {
    private final PackOutput output;
    private final ResourceKey<? extends Registry<T>> registry;
    private final CompletableFuture<HolderLookup.Provider> lookup;
    private final Map<TagKey<T>, TagAppender<T, E>> builders = new LinkedHashMap<>();

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registry, CompletableFuture<HolderLookup.Provider> lookup, String modId) {
        this.output = output;
        this.registry = registry;
        this.lookup = lookup;
    }

    protected abstract void addTags(HolderLookup.Provider registries);

    /** The builder of {@code tag}; asking again for the same tag gives the same builder. */
    protected TagAppender<T, E> tag(TagKey<T> tag) { return builders.computeIfAbsent(tag, t -> new TagAppender<>()); }

    /** Each tag with its values: entry ids (Identifier) and included tags (TagKey), in order. */
    public Map<TagKey<T>, List<Object>> tags(HolderLookup.Provider registries) {
        builders.clear();
        addTags(registries);
        Map<TagKey<T>, List<Object>> out = new LinkedHashMap<>();
        builders.forEach((k, b) -> out.put(k, List.copyOf(b.values)));
        return out;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return lookup.thenCompose(registries -> {
            List<CompletableFuture<?>> writes = new ArrayList<>();
            tags(registries).forEach((tag, values) -> writes.add(DataProvider.saveJson(cache, DataProvider.obj("values", values),
                    output.json(PackOutput.Target.DATA_PACK, "tags/" + registry.identifier().getPath(), tag.location()))));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() { return "Tags for " + registry.identifier(); }

    public static class TagAppender<T, E> {
        final List<Object> values = new ArrayList<>();

        @SafeVarargs
        public final TagAppender<T, E> add(E... entries) {
            for (E e : entries) {
                Identifier id = DataProvider.idOf(e);
                if (!values.contains(id)) values.add(id);
            }
            return this;
        }

        public TagAppender<T, E> addTag(TagKey<T> tag) {
            if (!values.contains(tag)) values.add(tag);
            return this;
        }
    }
}
