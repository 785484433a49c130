// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ChunkGenerator getGenerator() { return generator; }

    public RandomState randomState() { return randomState; }

    /** The chunk when loaded, without loading it. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ) ? level.getChunk(chunkX, chunkZ) : null;
    }

    /** Loads the chunks within ticking range of the player's new position. */
    public void move(ServerPlayer player) {
        // Loads a fixed 17 by 17 chunk square at once, where Minecraft's move only updates which
        // chunks track the player and loads them later.
        int cx = player.getBlockX() >> 4, cz = player.getBlockZ() >> 4, r = ServerLevel.TICK_RADIUS;
        for (int x = cx - r; x <= cx + r; x++)
            for (int z = cz - r; z <= cz + r; z++) level.getChunk(x, z);
    }
}
