// Stand-in for NeoForge's net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider.
package net.neoforged.neoforge.common.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Runs a {@link RegistrySetBuilder}'s bootstraps over {@code base} and writes each entry they added as
 * "data/<namespace>/<registry>/<name>.json" (a registry outside "minecraft" is a folder "<its namespace>/<its path>").
 */
public class DatapackBuiltinEntriesProvider implements DataProvider {
    private final PackOutput output;
    private final RegistryAccess registries;
    private final Map<Registry<?>, List<Identifier>> added = new LinkedHashMap<>();

    /**
     * Every entry the bootstraps added is written, whatever its namespace, unlike NeoForge's
     * provider, which is also given a set of mod ids and writes only the entries in those
     * namespaces.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DatapackBuiltinEntriesProvider(PackOutput output, HolderLookup.Provider base, RegistrySetBuilder builder) {
        this.output = output;
        Map<ResourceKey<?>, Set<Identifier>> before = new LinkedHashMap<>();
        for (ResourceKey k : builder.registryKeys()) {
            Optional<Registry<?>> r = base.lookup(k);
            before.put(k, r.isPresent() ? new HashSet<>(r.get().keySet()) : Set.of());
        }
        registries = builder.build(base);
        before.forEach((k, old) -> {
            Registry<?> r = registries.lookupOrThrow((ResourceKey) k);
            List<Identifier> ids = new ArrayList<>(r.keySet());
            ids.removeAll(old);
            added.put(r, ids);
        });
    }

    /** The registries with the new entries, over the base. */
    public HolderLookup.Provider getRegistryProvider() { return registries; }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        List<CompletableFuture<?>> writes = new ArrayList<>();
        added.forEach((r, ids) -> {
            Identifier reg = r.key().identifier();
            String dir = reg.getNamespace().equals("minecraft") ? reg.getPath() : reg.getNamespace() + "/" + reg.getPath();
            for (Identifier id : ids)
                writes.add(DataProvider.saveJson(cache, r.getValue(id), output.json(PackOutput.Target.DATA_PACK, dir, id)));
        });
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() { return "Registries"; }
}
