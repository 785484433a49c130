package com.torlaria.block;

import com.torlaria.registry.FrontDimensions;
import com.torlaria.registry.FrontItems;
import com.torlaria.world.UpperAirTravel;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A frame block of the Upper Air portal. An activated portal is a ring of eight charged frames
 * around a centre that is not a frame. Right-click with the Upper Air key to charge the ring,
 * then right-click a charged frame to travel.
 */
public class UpperAirPortalFrameBlock extends Block {
    /**
     * Codec used by the block registry; it rebuilds the block from its properties alone.
     */
    public static final MapCodec<UpperAirPortalFrameBlock> CODEC = simpleCodec(UpperAirPortalFrameBlock::new);
    public static final BooleanProperty CHARGED = BooleanProperty.create("charged");

    public UpperAirPortalFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Frames start uncharged and only become charged when the key completes a ring.
        registerDefaultState(stateDefinition.any().setValue(CHARGED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CHARGED);
    }

    /**
     * Finds a complete ring of eight {@code frameBlock} blocks around a centre next to
     * {@code near} that is not itself a frame; returns the ring positions (empty list if none).
     */
    public static List<BlockPos> findRing(Level level, BlockPos near, Block frameBlock) {
        // Tries each of the eight centres around the clicked frame, so the clicked frame always
        // lies on the ring. Offset (0,0) is skipped because the clicked block is a frame and
        // cannot be the centre. The first complete ring found wins.
        for (int ox = -1; ox <= 1; ox++) {
            for (int oz = -1; oz <= 1; oz++) {
                if (ox == 0 && oz == 0) continue;
                BlockPos center = near.offset(ox, 0, oz);
                List<BlockPos> ring = new ArrayList<>(8);
                boolean complete = true;
                // The `complete` test here ends the outer loop after the inner break. The partial
                // ring list is then discarded.
                for (int dx = -1; dx <= 1 && complete; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dz == 0) continue;
                        BlockPos p = center.offset(dx, 0, dz);
                        if (!level.getBlockState(p).is(frameBlock)) {
                            complete = false;
                            break;
                        }
                        ring.add(p);
                    }
                }
                // The centre is checked last, so a solid 3×3 of frames is rejected.
                if (complete && !level.getBlockState(center).is(frameBlock)) return ring;
            }
        }
        return List.of();
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(FrontItems.UPPER_AIR_KEY.get())) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            List<BlockPos> ring = findRing(level, pos, this);
            if (ring.isEmpty()) {
                serverPlayer.sendOverlayMessage(Component.translatable("torlaria.portal.incomplete"));
                return InteractionResult.FAIL;
            }
            // Every frame is re-set, including frames that are already charged. UPDATE_ALL
            // notifies neighbours and clients for each one.
            for (BlockPos p : ring) {
                level.setBlock(p, level.getBlockState(p).setValue(CHARGED, true), Block.UPDATE_ALL);
            }
            level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.4F);
            // The key loses one durability per charge, taken from the hand that used it.
            stack.hurtAndBreak(1, serverPlayer, hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        // Returns SUCCESS on the client as well. Only the server changes blocks.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // Once charged, right-clicking a frame of the ring travels the player.
        if (!state.getValue(CHARGED)) return InteractionResult.PASS;
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // Only the clicked frame is cleared. Other charged frames stay charged until they are
            // clicked.
            if (findRing(level, pos, this).isEmpty()) {
                // The ring was broken: this frame is still charged — clear it.
                level.setBlock(pos, state.setValue(CHARGED, false), Block.UPDATE_ALL);
                serverPlayer.sendOverlayMessage(Component.translatable("torlaria.portal.incomplete"));
                return InteractionResult.FAIL;
            }
            travel(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    private static void travel(ServerPlayer player) {
        ServerLevel level = player.level();
        // Upper Air goes to the overworld. Any other dimension, the Nether included, goes to Upper
        // Air.
        if (level.dimension().equals(FrontDimensions.UPPER_AIR_LEVEL)) {
            UpperAirTravel.toOverworld(player, false);
        } else {
            UpperAirTravel.toUpperAir(player);
        }
    }
}
