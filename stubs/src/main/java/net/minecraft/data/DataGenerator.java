// Stand-in for Minecraft's net.minecraft.data.DataGenerator.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Holds the providers of one data run and runs them in order, each writing under the output folder. */
public class DataGenerator {
    private static final Logger LOG = LoggerFactory.getLogger(DataGenerator.class);
    private final PackOutput output;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) { this.output = new PackOutput(outputFolder); }

    public PackOutput getPackOutput() { return output; }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) {
            for (DataProvider p : providers)
                if (p.getName().equals(provider.getName())) throw new IllegalStateException("Duplicate provider: " + p.getName());
            providers.add(provider);
        }
        return provider;
    }

    public List<DataProvider> getProviders() { return providers; }

    /** Runs every provider; a provider that fails stops the run with its error. */
    public void run() {
        for (DataProvider p : providers) {
            long t = System.nanoTime();
            p.run(CachedOutput.NO_CACHE).join();
            LOG.info("{} finished after {} ms", p.getName(), (System.nanoTime() - t) / 1_000_000);
        }
    }
}
