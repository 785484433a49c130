// Stand-in for Minecraft's net.minecraft.world.level.NoiseColumn.
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public record NoiseColumn(int minY, BlockState[] column) {
    public BlockState getBlock(int y) {
        int i = y - minY;
        return i < 0 || i >= column.length ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : column[i];
    }
}
