package com.torlaria.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A plain block of charged crystal. Its light level comes from the registration properties.
 */
public class ChargedCrystalBlock extends Block {
    public static final MapCodec<ChargedCrystalBlock> CODEC = simpleCodec(ChargedCrystalBlock::new);

    public ChargedCrystalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
