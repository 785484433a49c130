// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockBehaviour.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable block hooks; BlockState calls them. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    protected abstract MapCodec<? extends Block> codec();
    protected final ResourceKey<Block> registryKey() { return properties.id; }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.block(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }
    protected boolean isRandomlyTicking(BlockState state) { return properties.randomTicks; }
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) { return InteractionResult.TRY_WITH_EMPTY_HAND; }
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }
    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) { return 0; }
    protected FluidState getFluidState(BlockState state) { return properties.fluid; }

    public interface StatePredicate { boolean test(BlockState state, BlockGetter level, BlockPos pos); }
    public interface StateArgumentPredicate<A> { boolean test(BlockState state, BlockGetter level, BlockPos pos, A arg); }

    public static class Properties {
        ResourceKey<Block> id;
        SoundType soundType = SoundType.STONE;
        float destroyTime;
        boolean hasCollision = true, randomTicks, replaceable, air, flammable;
        FluidState fluid = FluidState.EMPTY;

        public static Properties of() { return new Properties(); }
        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        /**
         * Map color is dropped here, as are friction, light level, occlusion, tool requirement,
         * push reaction, instrument and the four state predicates below; Minecraft stores each of
         * these on the properties.
         */
        public Properties mapColor(MapColor c) { return this; }
        public Properties sound(SoundType s) { soundType = s; return this; }
        /**
         * Only the destroy time is kept and the resistance argument is ignored, whereas Minecraft
         * also stores it as explosion resistance.
         */
        public Properties strength(float destroy, float resist) { destroyTime = destroy; return this; }
        public Properties strength(float v) { return strength(v, v); }
        public Properties instabreak() { return strength(0); }
        public Properties friction(float f) { return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { return this; }
        public Properties noCollision() { hasCollision = false; return this; }
        public Properties noOcclusion() { return this; }
        public Properties randomTicks() { randomTicks = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties air() { air = true; return this; }
        public Properties ignitedByLava() { flammable = true; return this; }
        public Properties requiresCorrectToolForDrops() { return this; }
        public Properties pushReaction(PushReaction r) { return this; }
        public Properties liquid(FluidState f) { fluid = f; return this; }
        public Properties instrument(NoteBlockInstrument i) { return this; }
        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> p) { return this; }
        public Properties isRedstoneConductor(StatePredicate p) { return this; }
        public Properties isSuffocating(StatePredicate p) { return this; }
        public Properties isViewBlocking(StatePredicate p) { return this; }
    }
}
