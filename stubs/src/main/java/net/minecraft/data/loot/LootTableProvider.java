// Stand-in for Minecraft's net.minecraft.data.loot.LootTableProvider.
package net.minecraft.data.loot;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/** Writes "loot_table/<id>.json" of every table its sub-providers declare; each required table must be among them. */
public class LootTableProvider implements DataProvider {
    /** A sub-provider and the kind of its tables (a LootContextParamSets value). */
    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, String paramSet) {}

    private final PackOutput output;
    private final Set<ResourceKey<LootTable>> required;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> required, List<SubProviderEntry> subProviders,
            CompletableFuture<HolderLookup.Provider> registries) {
        this.output = output;
        this.required = required;
        this.subProviders = subProviders;
        this.registries = registries;
    }

    /** Every declared table by key; a repeated key or a missing required table fails. */
    public Map<ResourceKey<LootTable>, LootTable> tables(HolderLookup.Provider lookup) {
        Map<ResourceKey<LootTable>, LootTable> tables = new LinkedHashMap<>();
        for (SubProviderEntry e : subProviders)
            e.provider().apply(lookup).generate((key, table) -> {
                if (tables.put(key, table.build(e.paramSet())) != null) throw new IllegalStateException("Duplicate loot table " + key.identifier());
            });
        for (ResourceKey<LootTable> key : required)
            if (!tables.containsKey(key)) throw new IllegalStateException("Missing required loot table " + key.identifier());
        return tables;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // Tables are written without a validation pass in this stub, whereas Minecraft's run
        // checks every table in a validation context and fails before writing if that reports
        // problems.
        return registries.thenCompose(lookup -> CompletableFuture.allOf(tables(lookup).entrySet().stream().map(e -> DataProvider.saveJson(cache,
                e.getValue(), output.json(PackOutput.Target.DATA_PACK, "loot_table", e.getKey().identifier()))).toArray(CompletableFuture[]::new)));
    }

    @Override
    public String getName() { return "Loot Tables"; }
}
