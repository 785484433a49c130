// Stand-in for Minecraft's net.minecraft.world.level.block.Block.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_CLIENTS = 2, UPDATE_ALL = 3;
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        defaultState = stateDefinition.any();
    }

    public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(BlockBehaviour.Properties.of()));
    }

    /** A box centred in x and z, in sixteenths of a block. */
    public static VoxelShape column(double width, double minY, double maxY) {
        double lo = (8 - width / 2) / 16, hi = (8 + width / 2) / 16;
        return Shapes.box(lo, minY / 16, lo, hi, maxY / 16, hi);
    }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    public final BlockState defaultBlockState() { return defaultState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}
    public void handlePrecipitation(BlockState state, Level level, BlockPos pos, Biome.Precipitation precipitation) {}

    public Holder.Reference<Block> builtInRegistryHolder() { return BuiltInRegistries.BLOCK.wrapAsHolder(this); }
    public String getDescriptionId() { return registryKey() == null ? "block.unregistered" : "block." + registryKey().identifier().toString().replace(':', '.'); }
    public Component getName() { return Component.translatable(getDescriptionId()); }
    @Override public Item asItem() { return net.minecraft.world.item.Items.byBlock(this); }

    /** Lifts entities standing in the space the new state fills. */
    public static BlockState pushEntitiesUp(BlockState oldState, BlockState newState, Level level, BlockPos pos) {
        double oldTop = oldState.getCollisionShape(level, pos).isEmpty() ? 0 : oldState.getCollisionShape(level, pos).bounds().maxY;
        double newTop = newState.getCollisionShape(level, pos).isEmpty() ? 0 : newState.getCollisionShape(level, pos).bounds().maxY;
        if (newTop <= oldTop) return newState;
        var box = new net.minecraft.world.phys.AABB(pos.getX(), pos.getY() + oldTop, pos.getZ(), pos.getX() + 1, pos.getY() + newTop, pos.getZ() + 1);
        for (var e : level.getEntitiesOfClass(net.minecraft.world.entity.Entity.class, box)) {
            e.setPos(e.getX(), Math.max(e.getY(), pos.getY() + newTop), e.getZ());
        }
        return newState;
    }

    /** Drops the block's item where it stood. */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        // Drops exactly one stack of the block's own item at the centre, with no loot table, tool
        // or enchantment check, unlike Minecraft.
        Item drop = state.getBlock().asItem();
        if (level instanceof ServerLevel && drop != net.minecraft.world.item.Items.AIR) {
            level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(drop)));
        }
    }

    @Override public String toString() { return "Block{" + (registryKey() == null ? "?" : registryKey().identifier()) + "}"; }
}
