package com.torlaria.block;

import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A lightning rod mast: a 4-wide post that stacks into tall masts. LightningManager draws strikes
 * to the top of a mast, so each placed mast is recorded in the level's atmosphere data.
 */
public class LightningRodMastBlock extends Block {
    public static final MapCodec<LightningRodMastBlock> CODEC = simpleCodec(LightningRodMastBlock::new);
    private static final VoxelShape SHAPE = Block.column(4.0, 0.0, 16.0);

    public LightningRodMastBlock(BlockBehaviour.Properties properties) {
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

    /** The highest mast block of the vertical run that holds {@code pos}. */
    public static BlockPos top(Level level, BlockPos pos, Block mast) {
        BlockPos top = pos;
        while (top.getY() < level.getMaxY() && level.getBlockState(top.above()).is(mast)) {
            top = top.above();
        }
        return top;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only simulated levels track masts. LightningManager drops entries whose block is gone,
        // so nothing is removed here.
        if (level instanceof ServerLevel serverLevel && !oldState.is(this) && AtmosphereManager.isSimulated(serverLevel)) {
            AtmosphereData data = AtmosphereManager.data(serverLevel);
            // The set is not watched, so the data must be marked dirty by hand.
            if (data.lightningMasts().add(pos.asLong())) {
                data.setDirty();
            }
        }
    }
}
