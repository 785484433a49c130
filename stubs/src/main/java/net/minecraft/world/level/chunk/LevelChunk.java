// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A loaded chunk of a level: its stored blocks plus the block entities inside it. */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos, ChunkGenerator generator, net.minecraft.world.level.levelgen.RandomState randomState) {
        super(pos, level.getMinY(), level.getHeight(), generator, randomState);
        this.level = level;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    /** Calls {@code visitor} with each stored block that lies at a random spot in a section holding stored blocks. */
    public void forRandomStored(int perSection, net.minecraft.util.RandomSource random, java.util.function.BiConsumer<BlockPos, BlockState> visitor) {
        for (int k = 0; k < sections.length; k++) {
            BlockState[] s = sections[k];
            if (s == null) continue;
            for (int n = 0; n < perSection; n++) {
                int i = random.nextInt(4096);
                if (s[i] != null)
                    visitor.accept(new BlockPos(pos.getMinBlockX() + (i & 15), minY + (k << 4) + (i >> 8), pos.getMinBlockZ() + ((i >> 4) & 15)), s[i]);
            }
        }
    }
}
