// Stand-in for NeoForge's net.neoforged.neoforge.common.data.LanguageProvider.
package net.neoforged.neoforge.common.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Writes "lang/<locale>.json" of the mod's namespace: translation key to text, in the order added. */
public abstract class LanguageProvider implements DataProvider {
    private final Map<String, String> data = new LinkedHashMap<>();
    private final PackOutput output;
    private final String modId, locale;

    protected LanguageProvider(PackOutput output, String modId, String locale) {
        this.output = output;
        this.modId = modId;
        this.locale = locale;
    }

    protected abstract void addTranslations();

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // This stub clears the map first and writes the file even when no translation was added;
        // NeoForge's skips the write when the map is empty.
        data.clear();
        addTranslations();
        return DataProvider.saveJson(cache, data, output.json(PackOutput.Target.RESOURCE_PACK, "lang", Identifier.fromNamespaceAndPath(modId, locale)));
    }

    /** Host: the translations, as the loaded language file would give them. */
    public Map<String, String> translations() {
        data.clear();
        addTranslations();
        return data;
    }

    @Override
    public String getName() { return "Languages: " + locale; }

    private static String key(String kind, Identifier id) { return kind + "." + id.getNamespace() + "." + id.getPath().replace('/', '.'); }

    public void addBlock(DeferredHolder<?, ?> block, String name) { add(key("block", block.getId()), name); }

    public void addItem(DeferredHolder<?, ?> item, String name) { add(key("item", item.getId()), name); }

    public void addEntityType(DeferredHolder<?, ?> type, String name) { add(key("entity", type.getId()), name); }

    public void addDimension(ResourceKey<?> dimension, String name) { add(key("dimension", dimension.identifier()), name); }

    public void addBiome(ResourceKey<?> biome, String name) { add(key("biome", biome.identifier()), name); }

    /** Throws when {@code key} was already added. */
    public void add(String key, String value) {
        if (data.put(key, value) != null) throw new IllegalStateException("Duplicate translation key " + key);
    }
}
