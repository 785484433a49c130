package com.torlaria.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A storm shutter: a metal panel on one side of its block. While closed it shields the block it
 * occupies from hail (see {@link #isClosed}). Right-click opens or closes it, like a trapdoor.
 */
public class StormShutterBlock extends Block {
    public static final MapCodec<StormShutterBlock> CODEC = simpleCodec(StormShutterBlock::new);
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty OPEN = BooleanProperty.create("open");

    /**
     * Shapes for a shutter facing north, as the models draw them: the closed panel is 3 deep on
     * the north side, the open one a 4-deep strip across the top. Other facings rotate them.
     */
    private static final VoxelShape[] CLOSED = {
            Block.box(0, 0, 0, 16, 16, 3), Block.box(13, 0, 0, 16, 16, 16),
            Block.box(0, 0, 13, 16, 16, 16), Block.box(0, 0, 0, 3, 16, 16)};
    private static final VoxelShape[] OPENED = {
            Block.box(0, 13, 0, 16, 16, 4), Block.box(12, 13, 0, 16, 16, 16),
            Block.box(0, 13, 12, 16, 16, 16), Block.box(0, 13, 0, 4, 16, 16)};

    public StormShutterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false));
    }

    /** Whether the state is a closed storm shutter. */
    public static boolean isClosed(BlockState state) {
        return state.getBlock() instanceof StormShutterBlock && !state.getValue(OPEN);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Index by facing in clockwise order from north: north, east, south, west.
        int index = switch (state.getValue(FACING)) {
            case EAST -> 1;
            case SOUTH -> 2;
            case WEST -> 3;
            default -> 0;
        };
        return state.getValue(OPEN) ? OPENED[index] : CLOSED[index];
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The panel goes on the far side, the one the placing player looks toward.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the server changes the block; the client just swings the hand.
        if (!level.isClientSide()) {
            level.setBlock(pos, state.setValue(OPEN, !state.getValue(OPEN)), Block.UPDATE_ALL);
        }
        return InteractionResult.SUCCESS;
    }
}
