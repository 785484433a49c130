/*
 * Provides the weather station core block. It faces its placer and owns a
 * WeatherStationCoreBlockEntity, and it gets a server-only ticker bound to that entity's
 * serverTick. An empty-hand click asks the entity to open its screen for the server player. The
 * block holds no state beyond its facing; scanning and forecast data live in the block entity,
 * which this class only creates, ticks and forwards clicks to.
 */
package com.torlaria.block;

import com.torlaria.block.entity.WeatherStationCoreBlockEntity;
import com.torlaria.registry.FrontBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
 * The Weather Station Core. Its block entity scans for instruments and keeps the forecast;
 * right-click opens the station screen.
 */
public class WeatherStationCoreBlock extends BaseEntityBlock {
    public static final MapCodec<WeatherStationCoreBlock> CODEC = simpleCodec(WeatherStationCoreBlock::new);
    /**
     * This is the vanilla horizontal FACING property, so the state can only take the four
     * horizontal directions.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public WeatherStationCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the default for states made without a placement context. Placement
        // replaces it with the direction facing the player.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placing player.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A new block entity is created for each core block. The ticker below depends on its type
        // being FrontBlockEntities.WEATHER_STATION_CORE.
        return new WeatherStationCoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Scans and forecasts run on the server only.
        if (level.isClientSide()) {
            return null;
        }
        // createTickerHelper returns null unless the requested type equals the registered core
        // type, so only the matching block entity is ticked.
        return createTickerHelper(type, FrontBlockEntities.WEATHER_STATION_CORE.get(), WeatherStationCoreBlockEntity::serverTick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof WeatherStationCoreBlockEntity be)) {
            // PASS covers a missing block entity or one of another class, and leaves the click to
            // other handlers.
            return InteractionResult.PASS;
        }
        // The server opens the menu; the client only swings the hand.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // The entity builds the screen for this player. The block itself sends nothing.
            be.openScreen(serverPlayer);
        }
        // This is returned on both sides, so the client swings the hand while only the server
        // opens the menu.
        return InteractionResult.SUCCESS;
    }
}
