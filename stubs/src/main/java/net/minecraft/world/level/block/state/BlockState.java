// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    /** A state as {Name: block id, Properties: {name: value}}. */
    public static final Codec<BlockState> CODEC = Codec.of(BlockState::save, BlockState::load);

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner; this.values = values; this.definition = definition;
    }

    public Block getBlock() { return owner; }
    public boolean is(Block block) { return owner == block; }
    public Holder<Block> typeHolder() { return owner.builtInRegistryHolder(); }
    public boolean is(TagKey<Block> tag) { return owner.builtInRegistryHolder().is(tag); }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + owner);
        if (values.get(p).equals(value)) return this;
        Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
        m.put(p, value);
        return definition.lookup(m);
    }

    private BlockBehaviour.Properties props() { return owner.properties; }
    public boolean isAir() { return props().air; }
    public FluidState getFluidState() { return owner.getFluidState(this); }
    public boolean canBeReplaced() { return props().replaceable; }
    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return props().destroyTime; }
    public SoundType getSoundType() { return props().soundType; }
    public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) { return props().flammable; }
    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return owner.getShape(this, level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(this, level, pos, CollisionContext.empty()); }

    /**
     * Only the bounding box is tested, so any shape whose bounds fill the unit cube counts even if
     * it has holes; Minecraft compares the shape itself with a full cube.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        VoxelShape s = getCollisionShape(level, pos);
        if (s.isEmpty()) return false;
        AABB b = s.bounds();
        return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
    }

    /** Whether the collision shape covers the whole given face of the block. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Again only the bounding box is checked, so a shape that spans the face's two axes and
        // reaches that face passes even with gaps; Minecraft tests the block's actual shape on
        // that face.
        VoxelShape s = getCollisionShape(level, pos);
        if (s.isEmpty()) return false;
        AABB b = s.bounds();
        boolean x = b.minX <= 0 && b.maxX >= 1, y = b.minY <= 0 && b.maxY >= 1, z = b.minZ <= 0 && b.maxZ >= 1;
        if (face == Direction.UP) return x && z && b.maxY >= 1;
        if (face == Direction.DOWN) return x && z && b.minY <= 0;
        if (face == Direction.NORTH) return x && y && b.minZ <= 0;
        if (face == Direction.SOUTH) return x && y && b.maxZ >= 1;
        if (face == Direction.WEST) return y && z && b.minX <= 0;
        return y && z && b.maxX >= 1;
    }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }
    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }
    public void onPlace(Level level, BlockPos pos, BlockState old, boolean movedByPiston) { owner.onPlace(this, level, pos, old, movedByPiston); }
    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    private static Tag save(BlockState state) {
        CompoundTag tag = new CompoundTag(), props = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.owner).toString());
        state.values.forEach((p, v) -> props.putString(p.getName(), name(p, v)));
        if (!props.isEmpty()) tag.put("Properties", props);
        return tag;
    }

    private static BlockState load(Tag t) {
        if (!(t instanceof CompoundTag tag)) throw new IllegalArgumentException("Not a block state: " + t);
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(tag.getStringOr("Name", "minecraft:air")));
        if (block == null) throw new IllegalArgumentException("Unknown block in " + t);
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompoundOrEmpty("Properties");
        for (Property<?> p : block.getStateDefinition().getProperties()) {
            String wanted = props.getStringOr(p.getName(), null);
            if (wanted != null) state = withNamed(state, p, wanted);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withNamed(BlockState state, Property<T> p, String wanted) {
        for (T v : p.getPossibleValues()) if (p.getName(v).equals(wanted)) return state.setValue(p, v);
        return state;
    }

    /**
     * Properties print sorted by name inside braces, as {age=3, open=true}; Minecraft writes them
     * in square brackets joined by commas without spaces.
     */
    @Override public String toString() {
        Map<String, String> shown = new TreeMap<>();
        values.forEach((p, v) -> shown.put(p.getName(), name(p, v)));
        return owner + (shown.isEmpty() ? "" : shown.toString());
    }
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }
}
