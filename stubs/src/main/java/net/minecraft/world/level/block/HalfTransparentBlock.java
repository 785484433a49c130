// Stand-in for Minecraft's net.minecraft.world.level.block.HalfTransparentBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Lacks Minecraft's hiding of shared faces.
 */
public class HalfTransparentBlock extends Block {
    public HalfTransparentBlock(BlockBehaviour.Properties properties) { super(properties); }
}
