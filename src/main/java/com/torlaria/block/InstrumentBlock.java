/*
 * Implements a horizontally facing instrument block whose behaviour is chosen by the
 * InstrumentType given at construction: the type picks the hit shape, the block entity type that
 * is created and ticked, and the translation key of the readout. Server-side ticking is handed to
 * InstrumentBlockEntity.serverTick, and the same block entity serves both right-click readouts and
 * comparator output. On a server-side use, the current value with its trend goes to the action
 * bar, a min/max history summary goes to chat, and the player is awarded an advancement.
 */
package com.torlaria.block;

import com.torlaria.block.entity.InstrumentBlockEntity;
import com.torlaria.registry.FrontBlockEntities;
import com.torlaria.util.FrontAdvancements;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A meteorological instrument block. Right-click shows the current reading
 * with a trend arrow and a min/max summary of the recorded history; a
 * comparator reads the block entity's signal.
 */
public class InstrumentBlock extends BaseEntityBlock {
    /**
     * Reuses the vanilla horizontal facing property, so rotate and mirror can rely on standard
     * direction rotation.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    /**
     * The wind vane gets a narrower column that rises to full block height, while every other
     * instrument uses the wider, shorter column.
     */
    private static final VoxelShape SHAPE = Block.column(12.0, 0.0, 14.0);
    private static final VoxelShape VANE_SHAPE = Block.column(6.0, 0.0, 16.0);

    private final InstrumentType type;

    public InstrumentBlock(InstrumentType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        // North is only the default; getStateForPlacement overrides it when a player places the
        // block.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    public InstrumentType type() {
        return this.type;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds the block with this instance's type, because the simple codec carries
        // only the block properties and would otherwise lose the type.
        return simpleCodec(p -> new InstrumentBlock(this.type, p));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return this.type == InstrumentType.WIND_VANE ? VANE_SHAPE : SHAPE;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Uses the opposite of the player's horizontal direction, so the block's front faces the
        // player who placed it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is expressed as the rotation it applies to the current facing, which then goes
        // through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Must produce the same type that getTicker passes to createTickerHelper, or the entity
        // would never tick.
        return new InstrumentBlockEntity(blockEntityType(), pos, state);
    }

    public BlockEntityType<InstrumentBlockEntity> blockEntityType() {
        // The switch is exhaustive over all five instrument types, so adding a type means adding a
        // registered block entity type here.
        return switch (this.type) {
            case BAROMETER -> FrontBlockEntities.BAROMETER_BLOCK.get();
            case HYGROMETER -> FrontBlockEntities.HYGROMETER_BLOCK.get();
            case THERMOMETER -> FrontBlockEntities.THERMOMETER_BLOCK.get();
            case WIND_VANE -> FrontBlockEntities.WIND_VANE.get();
            case RAIN_GAUGE -> FrontBlockEntities.RAIN_GAUGE.get();
        };
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker, so readings are only updated on the server.
        if (level.isClientSide()) {
            return null;
        }
        // createTickerHelper returns null when the requested type differs from this block's type,
        // so only matching entities tick.
        return createTickerHelper(type, blockEntityType(), (l, pos, s, be) -> InstrumentBlockEntity.serverTick(l, pos, s, be));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // PASS is returned when the entity is missing or of another class, leaving the interaction
        // to other handlers.
        if (!(level.getBlockEntity(pos) instanceof InstrumentBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // Messages are sent only on the server, but both sides return SUCCESS so they agree that
        // the use was consumed.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // The trend compares be.value() with be.previous() using the type's steady band. For a
            // barometer the band is 0.3 × 0.1 = 0.03, so a change of 0.02 shows the steady arrow.
            MutableComponent readout = Component.translatable(
                    "torlaria.readout." + this.type.id(), this.type.formatValue(be.value()))
                    .append(" ").append(InstrumentType.arrow(this.type.trend(be.value(), be.previous())));
            serverPlayer.sendOverlayMessage(readout);
            serverPlayer.sendSystemMessage(Component.translatable(
                    "torlaria.instrument.history", this.type.formatValue(be.value()), historySummary(be.history()))
                    .withStyle(ChatFormatting.GRAY));
            FrontAdvancements.award(serverPlayer, FrontAdvancements.READ_THE_SKY);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * An empty history gets its own message; otherwise the extreme seed values would be printed.
     * The seeds make the first entry replace both bounds: [1012.3, 1009.8] gives count 2, min
     * "1009.8" and max "1012.3".
     */
    private static Component historySummary(List<Float> history) {
        if (history.isEmpty()) {
            return Component.translatable("torlaria.instrument.history.empty");
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (float v : history) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return Component.translatable("torlaria.instrument.history.range",
                history.size(), String.format(Locale.ROOT, "%.1f", min), String.format(Locale.ROOT, "%.1f", max));
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // The signal is 0 when no InstrumentBlockEntity is present; otherwise the entity computes
        // it.
        return level.getBlockEntity(pos) instanceof InstrumentBlockEntity be ? be.comparatorSignal() : 0;
    }
}
