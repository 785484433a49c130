/*
 * Simulates a hailstone that moves one step per tick under its own gravity and resolves the first
 * thing in its path. On the server each tick first looks for a living entity in the box swept by
 * the step, then clips the step against blocks. A hit goes through hitEntity or hitBlock, and both
 * end in impact, which sends particles, sometimes plays a sound and discards the stone. Size is
 * synced entity data that scales damage and breaking odds, and it is persisted under the "size"
 * key. One config flag gates all hail damage, and a second one must also be on for block damage.
 */
package com.torlaria.entity;

import com.torlaria.FrontConfig;
import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontParticles;
import com.torlaria.registry.FrontSounds;
import com.torlaria.registry.FrontTags;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A single hailstone. Falls under its own gravity and on impact damages the
 * first living thing it strikes. Stones that hit blocks may set back or break
 * unsheltered crops and break hail-breakable blocks.
 */
public class HailClusterEntity extends Entity {

    /**
     * Synced so the size set on the server reaches clients; defaults to 1.0 in defineSynchedData.
     */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(HailClusterEntity.class, EntityDataSerializers.FLOAT);

    public HailClusterEntity(EntityType<? extends HailClusterEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SIZE, 1.0f);
    }

    /** @param size stone size; scales damage and block breaking chance */
    public void setSize(float size) {
        this.entityData.set(SIZE, size);
    }

    public float size() {
        return this.entityData.get(SIZE);
    }

    @Override
    protected double getDefaultGravity() {
        // Read by applyGravity at the start of each tick, which lowers the vertical delta by this
        // amount before the step is built.
        return 0.06;
    }

    @Override
    public void tick() {
        super.tick();
        // Gravity is applied before the step is computed, so a stone at rest already moves down
        // 0.06 on its first tick.
        applyGravity();

        Vec3 from = this.position();
        Vec3 delta = this.getDeltaMovement();
        Vec3 to = from.add(delta);

        if (!this.level().isClientSide()) {
            ServerLevel level = (ServerLevel) this.level();

            // Living targets are checked before blocks.
            Entity target = level.getEntities(this,
                            this.getBoundingBox().expandTowards(delta).inflate(0.3),
                            e -> e instanceof LivingEntity && e.isAlive())
                    .stream().findFirst().orElse(null);
            // The search box is the stone's box stretched along this tick's motion and widened 0.3
            // each way, and getEntities leaves out the stone itself. Because this runs before the
            // block clip, a creature in that box is struck even if a block also lies across the
            // step.
            if (target != null) {
                this.hitEntity(level, (LivingEntity) target);
                return;
            }

            BlockHitResult hit = level.clip(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
            if (hit.getType() == HitResult.Type.BLOCK) {
                this.hitBlock(level, hit.getBlockPos());
                return;
            }
            // Only reached when nothing was hit this tick; after 400 ticks the stone is removed
            // with no impact effects.
            if (this.tickCount > 400) {
                this.discard();
                return;
            }
        }

        // Clients skip the collision checks and just advance the stone; 1% drag is applied after
        // the move.
        this.setPos(to.x, to.y, to.z);
        this.setDeltaMovement(delta.scale(0.99));
    }

    private void hitEntity(ServerLevel level, LivingEntity target) {
        if (FrontConfig.COMMON.hailDamageEnabled.get()) {
            // Damage is 1 plus size: size 1.5 gives 2.5, halved to 1.25 when the target wears the
            // rain cloak in the chest slot.
            float damage = 1.0f + this.size();
            net.minecraft.world.item.ItemStack chest =
                    target.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);
            if (chest.is(com.torlaria.registry.FrontItems.RAIN_CLOAK.get())) {
                damage *= 0.5f;
            }
            target.hurtServer(level, FrontDamageTypes.source(level, FrontDamageTypes.HAIL, this), damage);
            if (target instanceof net.minecraft.server.level.ServerPlayer player) {
                com.torlaria.util.FrontAdvancements.award(player, com.torlaria.util.FrontAdvancements.HAILSTORM);
            }
        }
        // Runs even with hail damage disabled, so the stone is consumed on contact either way.
        this.impact(level);
    }

    private void hitBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Block damage needs both flags, and a state for which StormShutterBlock.isClosed is true
        // is left alone; the stone still shatters through impact.
        boolean canDamage = FrontConfig.COMMON.hailDamageEnabled.get()
                && FrontConfig.COMMON.stormBlockDamageEnabled.get();

        if (canDamage && !com.torlaria.block.StormShutterBlock.isClosed(state)) {
            if (state.getBlock() instanceof CropBlock crop) {
                int age = crop.getAge(state);
                // Grown crops get a 50% roll to lose growth: the new age is age minus 1 or 2,
                // clamped at 0, so age 3 becomes 2 or 1. Age-0 crops, or crops that failed the
                // roll, instead face a 0.15 × size chance of being destroyed with drops (30% at
                // size 2).
                if (age > 0 && this.random.nextFloat() < 0.5f) {
                    // knocked back one or two growth stages, not always fully ripped out
                    level.setBlock(pos, crop.getStateForAge(Math.max(0, age - 1 - this.random.nextInt(2))), 3);
                } else if (this.random.nextFloat() < 0.15f * this.size()) {
                    level.destroyBlock(pos, true, this);
                }
            } else if (state.is(FrontTags.Blocks.HAIL_BREAKABLE)
                    && this.random.nextFloat() < 0.35f * this.size()) {
                // Tagged blocks break without drops at chance 0.35 × size; at size 3 or more that
                // reaches 1, so every such hit breaks the block.
                level.destroyBlock(pos, false, this);
            }
        }
        this.impact(level);
    }

    private void impact(ServerLevel level) {
        level.sendParticles(FrontParticles.HAIL_STONE.get(),
                this.getX(), this.getY() + 0.2, this.getZ(), 6, 0.2, 0.1, 0.2, 0.05);
        // The sound plays on about one impact in three, with pitch between 0.9 and 1.2.
        if (this.random.nextInt(3) == 0) {
            level.playSound(null, this.blockPosition(), FrontSounds.HAIL_IMPACT.get(), SoundSource.WEATHER,
                    0.6f, 0.9f + this.random.nextFloat() * 0.3f);
        }
        this.discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float damage) {
        // Hailstones take no damage from any source.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing "size" falls back to 1.0, and going through setSize keeps the synced value
        // matching the save.
        this.setSize(input.getFloatOr("size", 1.0f));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("size", this.size());
    }
}
