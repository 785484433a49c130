/*
 * Holds a one-pixel glaze that stands only on a sturdy top face and is removed by a random tick
 * once the atmosphere cell at its position is warmer than MELT_TEMPERATURE. Shape, survival and
 * melting are separate overrides, and the block keeps no state of its own beyond its block type.
 */
package com.torlaria.block;

import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.world.WeatherQuery;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The 1-pixel glaze freezing rain leaves on sturdy tops. It melts away once its cell is warm.
 */
public class FrostIceLayerBlock extends Block {
    public static final MapCodec<FrostIceLayerBlock> CODEC = simpleCodec(FrostIceLayerBlock::new);
    /**
     * The box is in pixels: a full 16 by 16 footprint, 1 pixel (one sixteenth of a block) tall.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);
    /**
     * Above this, in degrees Celsius, the glaze melts. It matches the melting point
     * PrecipitationEffects uses for snow.
     */
    private static final float MELT_TEMPERATURE = 3.0F;

    public FrostIceLayerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // Survival depends only on the block directly below and its UP face, so a slab top or
        // glass can refuse the glaze.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // With no cell here the glaze stays. The test is strictly greater, so a cell at exactly
        // 3.0 degrees also keeps it.
        AtmosCell cell = WeatherQuery.cellAt(level, pos);
        if (cell != null && cell.temperature > MELT_TEMPERATURE) {
            // Removing the block replaces it with the block of its fluid state, and no item is
            // dropped.
            level.removeBlock(pos, false);
        }
    }
}
