/*
 * Flies a meteor in a straight line at constant velocity toward a target given to launch, with no
 * gravity or drag. On the server each tick checks the lifetime and that the next position is
 * loaded, then clips the step against solid blocks. On a block hit, or when the step ends just
 * above the world floor, the meteor passes the impact position and its rounded size to
 * MeteorManager.impact and discards itself. Velocity exists only on the server, so the unit
 * direction is synced as three floats for the client trail. launch aims from the current position,
 * so the meteor must already be placed when it is called.
 */
package com.torlaria.entity;

import com.torlaria.registry.FrontParticles;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontLevels;
import com.torlaria.world.MeteorManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A meteor flying in a straight line toward its target. Leaves a trail scaled
 * by its size and on impact hands off entirely to {@link MeteorManager}.
 */
public class MeteorEntity extends PhenomenonEntity {

    /**
     * Defaults to 4.0; scales trail density, roar volume and the impact size passed to
     * MeteorManager.
     */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(MeteorEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Components of the unit flight direction, synced because the velocity field is server-only;
     * the default points straight down.
     */
    private static final EntityDataAccessor<Float> DIR_X =
            SynchedEntityData.defineId(MeteorEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Y =
            SynchedEntityData.defineId(MeteorEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Z =
            SynchedEntityData.defineId(MeteorEntity.class, EntityDataSerializers.FLOAT);

    /**
     * After 600 ticks with no impact the meteor vanishes; at the default speed of 2 that is 1200
     * blocks of travel.
     */
    private static final int MAX_FLIGHT_TICKS = 600;

    /** Server-side flight velocity; the client only sees the synced direction. */
    private Vec3 velocity = new Vec3(0, -2, 0);

    public MeteorEntity(EntityType<? extends MeteorEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SIZE, 4.0f);
        builder.define(DIR_X, 0.0f);
        builder.define(DIR_Y, -1.0f);
        builder.define(DIR_Z, 0.0f);
    }

    /** Aim at the target with the given speed per tick. */
    public void launch(Vec3 target, float size, double speed) {
        // Normalizing makes speed independent of distance to the target. A target at the current
        // position gives a zero direction, and the meteor then stays put until its lifetime ends.
        Vec3 dir = target.subtract(this.position()).normalize();
        this.velocity = dir.scale(speed);
        this.entityData.set(SIZE, size);
        this.entityData.set(DIR_X, (float) dir.x);
        this.entityData.set(DIR_Y, (float) dir.y);
        this.entityData.set(DIR_Z, (float) dir.z);
    }

    public float size() {
        return this.entityData.get(SIZE);
    }

    /**
     * Rebuilt from the synced floats, so clients can read the direction without the server-only
     * velocity.
     */
    public Vec3 direction() {
        return new Vec3(this.entityData.get(DIR_X), this.entityData.get(DIR_Y), this.entityData.get(DIR_Z));
    }

    @Override
    public boolean shouldBeSaved() {
        // Never saved, so a meteor in flight is gone after a reload.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSq) {
        // Squared comparison for 1024 blocks, four times the base class range.
        double range = 1024.0;
        return distanceSq < range * range;
    }

    @Override
    public void tick() {
        super.tick();

        if (this.level().isClientSide()) {
            this.trail();
            return;
        }

        ServerLevel level = (ServerLevel) this.level();

        if (this.tickCount > MAX_FLIGHT_TICKS) {
            this.discard();  // never reached ground - vanish without impact
            return;
        }

        // Predict-and-abort: never step into unloaded chunks.
        Vec3 from = this.position();
        // Each tick covers the full velocity, so speed 2 moves two blocks per tick.
        Vec3 to = from.add(this.velocity);
        if (!FrontLevels.loaded(level, BlockPos.containing(to))) {
            this.discard();
            return;
        }

        // Sweep the whole step for a surface so a fast meteor cannot pass
        // through a terrain block between two positions.
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Fluid.NONE lets the meteor pass through water and lava to the ground beneath. The floor
        // test catches a step that ends within one block of the minimum build height without
        // hitting a block.
        if (hit.getType() == HitResult.Type.BLOCK || to.y <= level.getMinY() + 1) {
            BlockPos at = hit.getType() == HitResult.Type.BLOCK
                    ? hit.getBlockPos() : BlockPos.containing(to);
            // Math.round turns size 4.0 into 4 and 2.5 into 3 before MeteorManager takes over.
            MeteorManager.impact(level, at, Math.round(this.size()));
            this.discard();  // impact only once
            return;
        }

        this.setPos(to.x, to.y, to.z);

        // Roars at tick counts 1, 26, 51 and so on, at volume 12 + size and pitch 0.6 to 0.8.
        if (this.tickCount % 25 == 1) {
            level.playSound(null, this.blockPosition(), FrontSounds.METEOR_ROAR.get(),
                    SoundSource.WEATHER, 12.0f + this.size(), 0.6f + this.random.nextFloat() * 0.2f);
        }
    }

    // ---------------------------------------------------------------------
    // Client trail: ember column along the flight vector, scaled by size.
    // ---------------------------------------------------------------------

    private void trail() {
        Vec3 dir = this.direction();
        float size = this.size();
        // At size 4 this gives 7 embers, each up to 4 blocks behind along the direction and
        // jittered by up to ±0.36 per axis (spread 0.72). Smoke is placed 2 blocks further back on
        // the 4 even indices.
        int count = 3 + (int) size;
        for (int i = 0; i < count; i++) {
            double back = this.random.nextDouble() * 4.0;
            double spread = 0.4 + size * 0.08;
            double x = this.getX() - dir.x * back + (this.random.nextDouble() - 0.5) * spread;
            double y = this.getY() - dir.y * back + (this.random.nextDouble() - 0.5) * spread;
            double z = this.getZ() - dir.z * back + (this.random.nextDouble() - 0.5) * spread;
            this.level().addParticle(FrontParticles.EMBER.get(), x, y, z,
                    (this.random.nextDouble() - 0.5) * 0.2, 0.05, (this.random.nextDouble() - 0.5) * 0.2);
            if (i % 2 == 0) {
                this.level().addParticle(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                        x - dir.x * 2, y - dir.y * 2, z - dir.z * 2, 0.0, 0.02, 0.0);
            }
        }
        // On about one tick in three a flame is shot backward at 0.3 times the direction.
        if (this.random.nextInt(3) == 0) {
            this.level().addParticle(net.minecraft.core.particles.ParticleTypes.FLAME,
                    this.getX(), this.getY(), this.getZ(), -dir.x * 0.3, -dir.y * 0.3, -dir.z * 0.3);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing value falls back to 4.0, the synced default; the direction is not stored.
        this.entityData.set(SIZE, input.getFloatOr("size", 4.0f));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("size", this.size());
    }
}
