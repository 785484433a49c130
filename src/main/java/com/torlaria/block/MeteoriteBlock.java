package com.torlaria.block;

import com.torlaria.registry.FrontSounds;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Meteorite rock. MeteorManager places it HOT at an impact; a random tick cools it with a sizzle.
 * The light level (13 while hot) comes from the registration properties.
 */
public class MeteoriteBlock extends Block {
    public static final MapCodec<MeteoriteBlock> CODEC = simpleCodec(MeteoriteBlock::new);
    public static final BooleanProperty HOT = BooleanProperty.create("hot");

    public MeteoriteBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(HOT, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HOT);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // A cold meteorite has nothing left to do.
        if (!state.getValue(HOT)) return;
        level.setBlock(pos, state.setValue(HOT, false), Block.UPDATE_ALL);
        level.playSound(null, pos, FrontSounds.METEORITE_SIZZLE.get(), SoundSource.BLOCKS,
                0.6F, 0.9F + random.nextFloat() * 0.2F);
    }
}
