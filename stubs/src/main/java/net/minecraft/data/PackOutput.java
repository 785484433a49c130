// Stand-in for Minecraft's net.minecraft.data.PackOutput.
package net.minecraft.data;

import java.nio.file.Path;
import net.minecraft.resources.Identifier;

public class PackOutput {
    public enum Target { DATA_PACK("data"), RESOURCE_PACK("assets");
        final String dir;
        Target(String dir) { this.dir = dir; }
    }

    private final Path root;

    public PackOutput(Path root) { this.root = root; }

    public Path getOutputFolder(Target target) { return root.resolve(target.dir); }

    /** {@code <target>/<namespace>/<kind>/<path>.json} */
    public Path json(Target target, String kind, Identifier id) {
        // Minecraft's PackOutput lacks this; its PathProvider.json builds such paths.
        String[] s = DataProvider.split(id);
        return getOutputFolder(target).resolve(s[0]).resolve(kind).resolve(s[1] + ".json");
    }
}
