// Stand-in host launcher: the data mode, as NeoForge's client data run (GatherDataEvent.Client, every provider written).
package host;

import java.nio.file.Path;
import net.minecraft.data.DataGenerator;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public final class DataRun {
    private DataRun() {}

    /** Loads the mod (once per JVM) and writes every provider's output under {@code out} (assets/..., data/...). */
    public static void run(Path out) {
        Host.load();
        var event = new GatherDataEvent.Client(out.toAbsolutePath(), Vanilla.registries());
        NeoForge.EVENT_BUS.post(event);
        DataGenerator generator = event.getGenerator();
        generator.run();
        System.out.println("Data: " + generator.getProviders().size() + " providers written to " + out.toAbsolutePath());
    }
}
