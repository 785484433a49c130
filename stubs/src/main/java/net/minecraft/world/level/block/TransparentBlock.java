// Stand-in for Minecraft's net.minecraft.world.level.block.TransparentBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * An empty body, unlike Minecraft's, which overrides the visual shape and skylight passage.
 */
public class TransparentBlock extends HalfTransparentBlock {
    public TransparentBlock(BlockBehaviour.Properties properties) { super(properties); }
}
