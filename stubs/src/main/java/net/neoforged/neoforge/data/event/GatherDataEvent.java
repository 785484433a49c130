// Stand-in for NeoForge's net.neoforged.neoforge.data.event.GatherDataEvent.
package net.neoforged.neoforge.data.event;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;

/**
 * Collects the data providers of a data run. The launcher posts it, then calls {@code getGenerator().run()}, which
 * writes every provider's files under the output folder ("assets/..." and "data/...").
 */
public abstract class GatherDataEvent extends Event {
    private final DataGenerator generator;
    private CompletableFuture<HolderLookup.Provider> lookup;

    /** {@code registries}: the registries the mod's entries and lookups build on (vanilla biomes and the like). */
    protected GatherDataEvent(Path outputFolder, HolderLookup.Provider registries) {
        this.generator = new DataGenerator(outputFolder);
        this.lookup = CompletableFuture.completedFuture(registries);
    }

    public DataGenerator getGenerator() { return generator; }

    public CompletableFuture<HolderLookup.Provider> getLookupProvider() { return lookup; }

    public <T extends DataProvider> T addProvider(T provider) { return generator.addProvider(true, provider); }

    /** Adds the entries of {@code builder}; from here on {@link #getLookupProvider()} includes them. */
    public DatapackBuiltinEntriesProvider createDatapackRegistryObjects(RegistrySetBuilder builder) {
        DatapackBuiltinEntriesProvider p = addProvider(
                new DatapackBuiltinEntriesProvider(generator.getPackOutput(), lookup.join(), builder));
        lookup = CompletableFuture.completedFuture(p.getRegistryProvider());
        return p;
    }

    /** The client data run: assets and data. */
    public static class Client extends GatherDataEvent {
        public Client(Path outputFolder, HolderLookup.Provider registries) { super(outputFolder, registries); }
    }
}
