// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A block that falls until it lands, then sets itself there (or drops as items if it can't). */
public class FallingBlockEntity extends Entity {
    private static final EntityType<FallingBlockEntity> TYPE =
            EntityType.Builder.<FallingBlockEntity>of(FallingBlockEntity::new, MobCategory.MISC).sized(0.98f, 0.98f).build(null);
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public boolean dropItem = true;
    private int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Takes the block at {@code pos} out of the level and lets it fall from there. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(TYPE, level);
        e.blockState = state;
        e.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Always leaves air; Minecraft leaves the block's fluid behind, such as water from a
        // waterlogged block.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.addFreshEntity(e);
        return e;
    }

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        super.tick();
        time++;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (!(level() instanceof ServerLevel level)) return;
        if (onGround()) {
            BlockPos pos = blockPosition();
            // Placed wherever the spot is replaceable; Minecraft also checks that the block can
            // survive there and may hurt entities it lands on.
            if (level.getBlockState(pos).canBeReplaced()) level.setBlock(pos, blockState, Block.UPDATE_ALL);
            else if (dropItem) Block.dropResources(blockState, level, pos);
            discard();
        } else if (time > 600 || getY() < level.getMinY()) {
            if (dropItem && getY() >= level.getMinY()) Block.dropResources(blockState, level, blockPosition());
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        time = input.getIntOr("Time", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Time", time);
    }
}
