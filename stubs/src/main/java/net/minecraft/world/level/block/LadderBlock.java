// Stand-in for Minecraft's net.minecraft.world.level.block.LadderBlock.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * There is no wall check or facing choice: a ladder survives anywhere and is placed facing north,
 * whereas Minecraft needs a sturdy wall behind it.
 */
public class LadderBlock extends Block {
    public static final MapCodec<LadderBlock> CODEC = simpleCodec(LadderBlock::new);
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public LadderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends LadderBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
    /** A 3-pixel panel against the wall behind it (the side opposite its facing). */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return panel(state.getValue(FACING).getOpposite(), 3);
    }

    static VoxelShape panel(Direction side, double depth) {
        if (side == Direction.NORTH) return Block.box(0, 0, 0, 16, 16, depth);
        if (side == Direction.SOUTH) return Block.box(0, 0, 16 - depth, 16, 16, 16);
        if (side == Direction.WEST) return Block.box(0, 0, 0, depth, 16, 16);
        return Block.box(16 - depth, 0, 0, 16, 16, 16);
    }
}
