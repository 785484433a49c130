// Stand-in for Minecraft's net.minecraft.data.CachedOutput.
package net.minecraft.data;

import com.google.common.hash.HashCode;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public interface CachedOutput {
    void writeIfNeeded(Path path, byte[] bytes, HashCode hash) throws IOException;

    /** Writes every file, creating its folders. */
    CachedOutput NO_CACHE = (path, bytes, hash) -> {
        Files.createDirectories(path.getParent());
        Files.write(path, bytes);
    };
}
