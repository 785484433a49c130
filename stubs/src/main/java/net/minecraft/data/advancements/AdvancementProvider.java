// Stand-in for Minecraft's net.minecraft.data.advancements.AdvancementProvider.
package net.minecraft.data.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;

/** Writes "advancement/<id>.json" of every advancement its sub-providers save; a repeated id fails. */
public class AdvancementProvider implements DataProvider {
    private final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final List<AdvancementSubProvider> subProviders;

    public AdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries, List<AdvancementSubProvider> subProviders) {
        this.output = output;
        this.registries = registries;
        this.subProviders = subProviders;
    }

    /** Every advancement by id, in the order saved. */
    public Map<Identifier, AdvancementHolder> advancements(HolderLookup.Provider lookup) {
        Map<Identifier, AdvancementHolder> all = new LinkedHashMap<>();
        for (AdvancementSubProvider sub : subProviders)
            sub.generate(lookup, h -> {
                if (all.put(h.id(), h) != null) throw new IllegalStateException("Duplicate advancement " + h.id());
            });
        return all;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        return registries.thenCompose(lookup -> {
            List<CompletableFuture<?>> writes = new ArrayList<>();
            // Writes the advancement through this stub's reflective JSON writer, while Minecraft
            // encodes it with Advancement.CODEC.
            advancements(lookup).forEach((id, h) -> writes.add(DataProvider.saveJson(cache, h.value(), output.json(PackOutput.Target.DATA_PACK, "advancement", id))));
            return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
        });
    }

    @Override
    public String getName() { return "Advancements"; }
}
