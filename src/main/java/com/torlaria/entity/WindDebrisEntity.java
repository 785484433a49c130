/*
 * Flies a loose block through the world, with motion integrated each tick on both client and
 * server. The client adds chip particles. The server damages the first living entity hit at speed
 * and shatters the debris, or shatters it on landing or at the end of its lifetime. Shattering
 * spawns block particles and a break sound, sometimes drops the block's resources, and discards
 * the entity. The carried block state is synced so clients know what it holds.
 */
package com.torlaria.entity;

import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** A block torn loose by high wind: flies ballistically, hits, shatters, maybe drops. */
public class WindDebrisEntity extends Entity {
    /**
     * Holds the carried block, which is dirt until `setBlockState` is called.
     */
    private static final EntityDataAccessor<BlockState> BLOCK =
            SynchedEntityData.defineId(WindDebrisEntity.class, EntityDataSerializers.BLOCK_STATE);
    /**
     * After 200 ticks the debris shatters whether or not it has landed.
     */
    private static final int MAX_AGE = 200;
    private int age;

    public WindDebrisEntity(EntityType<? extends WindDebrisEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BLOCK, Blocks.DIRT.defaultBlockState());
    }

    public void setBlockState(BlockState state) {
        entityData.set(BLOCK, state);
    }

    public BlockState getBlockState() {
        return entityData.get(BLOCK);
    }

    public int age() {
        return age;
    }

    @Override
    protected double getDefaultGravity() {
        // `applyGravity` subtracts this much vertical speed each tick.
        return 0.04;
    }

    @Override
    public void tick() {
        super.tick();
        age++;
        // Gravity is applied first, then the move, then 0.98 drag. Both sides run this so client
        // motion follows the server's.
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));

        if (level().isClientSide()) {
            if (random.nextInt(3) == 0) {
                level().addParticle(FrontParticles.DEBRIS_CHIP.get(), getX(), getY(), getZ(), 0.0, 0.0, 0.0);
            }
            return;
        }

        ServerLevel level = (ServerLevel) level();
        Vec3 motion = getDeltaMovement();

        // Strike a living thing while moving fast enough to hurt.
        if (motion.lengthSqr() > 0.09) {
            // Only the first match is hurt. The debris then shatters and stops ticking.
            for (Entity e : level.getEntities(this, getBoundingBox().inflate(0.2),
                    candidate -> candidate instanceof LivingEntity && candidate.isAlive())) {
                e.hurtServer(level, FrontDamageTypes.source(level, FrontDamageTypes.WIND_DEBRIS, this),
                        (float) Math.min(6.0, motion.length() * 4.0));
                shatter(level);
                return;
            }
        }

        // Ground or wall contact only counts after 10 ticks, so debris launched from a surface is
        // not shattered at once.
        boolean landed = (onGround() && age > 10) || (horizontalCollision && age > 10) || age > MAX_AGE;
        if (landed) {
            shatter(level);
        }
    }

    private void shatter(ServerLevel level) {
        BlockState state = getBlockState();
        BlockPos pos = blockPosition();
        // Bursts 16 break particles of the carried block, centred half a block above the entity.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                getX(), getY() + 0.5, getZ(), 16, 0.3, 0.3, 0.3, 0.1);
        level.playSound(null, pos, state.getSoundType().getBreakSound(), SoundSource.BLOCKS, 0.8F, 0.9F);
        // The block's resources drop in one of ten shatters.
        if (random.nextFloat() < 0.1F) {
            Block.dropResources(state, level, pos);
        }
        discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Damage is always refused, so the debris cannot be destroyed by attacks.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // If no block is stored, the dirt default stays, and age restarts at 0.
        input.read("block", BlockState.CODEC).ifPresent(this::setBlockState);
        age = input.getIntOr("age", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.store("block", BlockState.CODEC, getBlockState());
        output.putInt("age", age);
    }
}
