/*
 * Provides the radar console block. It faces its placer and owns a RadarConsoleBlockEntity, which
 * the server ticks for sweeps. Using a blank Radar Map on it asks the block entity for a snapshot
 * and stores it on the stack, but only while a dish is connected. Any other item falls through to
 * the empty-hand path, which opens the block entity's screen. On the client both interactions
 * return SUCCESS without changing anything, so only the server records maps or opens screens.
 */
package com.torlaria.block;

import com.torlaria.block.entity.RadarConsoleBlockEntity;
import com.torlaria.registry.FrontBlockEntities;
import com.torlaria.registry.FrontDataComponents;
import com.torlaria.registry.FrontItems;
import com.torlaria.registry.FrontSounds;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The Weather Radar Console. It needs a Radar Dish above it (see
 * {@link RadarConsoleBlockEntity#dishConnected()}). Right-click opens the radar screen; a blank
 * Radar Map used on it records the console's sweep.
 */
public class RadarConsoleBlock extends BaseEntityBlock {
    public static final MapCodec<RadarConsoleBlock> CODEC = simpleCodec(RadarConsoleBlock::new);
    /**
     * This is the vanilla horizontal FACING property, so only the four horizontal directions are
     * valid values.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public RadarConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default for states built without a placement context.
        // getStateForPlacement sets the real facing.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The screen faces the placing player.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarConsoleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Sweeps run on the server only.
        if (level.isClientSide()) {
            return null;
        }
        // The helper returns a ticker only when the requested type is the registered console type.
        // Any other type gets null, so a mismatched block entity is never ticked.
        return createTickerHelper(type, FrontBlockEntities.RADAR_CONSOLE.get(), RadarConsoleBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a blank map records; anything else, a recorded map included, opens the screen.
        if (!stack.is(FrontItems.RADAR_MAP.get()) || stack.has(FrontDataComponents.RADAR_SNAPSHOT.get())) {
            // TRY_WITH_EMPTY_HAND makes the game retry the click through useWithoutItem. That is
            // how a non-map item or an already recorded map still opens the screen.
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!(level.getBlockEntity(pos) instanceof RadarConsoleBlockEntity be)) {
            // With no console block entity at pos, PASS lets the interaction go on elsewhere
            // without consuming it.
            return InteractionResult.PASS;
        }
        // The client skips this block and returns SUCCESS, so the stack is written only by the
        // server copy.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            if (!be.dishConnected()) {
                serverPlayer.sendOverlayMessage(Component.translatable("torlaria.radar.no_dish"));
                // FAIL ends the interaction with the map left blank and no sound played.
                return InteractionResult.FAIL;
            }
            // Step 2, as the Radar Drone records: the map covers the console's radius at half
            // resolution.
            stack.set(FrontDataComponents.RADAR_SNAPSHOT.get(), be.capture(serverPlayer.level(), 2));
            // A null player means no listener is excluded, so the user hears the sweep along with
            // everyone else nearby.
            level.playSound(null, pos, FrontSounds.RADAR_SWEEP.get(), SoundSource.BLOCKS, 0.8F, 1.3F);
            serverPlayer.sendOverlayMessage(Component.translatable("torlaria.radar.map_recorded"));
        }
        // SUCCESS is returned on both sides. On the client it drives the hand swing, and on the
        // server it marks the recording as done.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof RadarConsoleBlockEntity be)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // The block only routes the click. The block entity decides what the screen shows and
            // sends it to this player.
            be.openScreen(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }
}
