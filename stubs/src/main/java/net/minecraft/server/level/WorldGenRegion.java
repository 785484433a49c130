// Stand-in for Minecraft's net.minecraft.server.level.WorldGenRegion.
package net.minecraft.server.level;

/** The level as seen by a chunk generator while it builds a chunk. */
public class WorldGenRegion {
    private final ServerLevel level;

    public WorldGenRegion(ServerLevel level) { this.level = level; }

}
