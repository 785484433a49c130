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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Dust dropped by dust devils and haboobs: 1 to 8 layers of 2 pixels each. It lies on a sturdy
 * top face, and rain falling on it washes it away a layer at a time.
 */
public class DustLayerBlock extends Block {
    public static final MapCodec<DustLayerBlock> CODEC = simpleCodec(DustLayerBlock::new);
    /** The vanilla LAYERS property, which the model dispatch in FrontModelProvider reads. */
    public static final IntegerProperty LAYERS = BlockStateProperties.LAYERS;

    /** Shapes by layer count; index 0 is unused. */
    private static final VoxelShape[] SHAPES = new VoxelShape[9];

    static {
        for (int layers = 1; layers <= 8; layers++) {
            SHAPES[layers] = Block.box(0, 0, 0, 16, layers * 2, 16);
        }
    }

    public DustLayerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(LAYERS, 1));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LAYERS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(LAYERS)];
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Only open sky gets wet. A dry or snowy cell leaves the dust alone.
        if (!level.canSeeSky(pos.above())) return;
        AtmosCell cell = WeatherQuery.cellAt(level, pos);
        if (cell == null || !cell.precip.isLiquid() || random.nextFloat() > cell.precipIntensity) return;
        int layers = state.getValue(LAYERS);
        if (layers > 1) {
            level.setBlock(pos, state.setValue(LAYERS, layers - 1), Block.UPDATE_ALL);
        } else {
            level.removeBlock(pos, false);
        }
    }
}
