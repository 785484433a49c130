// Stand-in for Minecraft's net.minecraft.world.level.NoiseColumn.
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public record NoiseColumn(int minY, BlockState[] column) {
}
