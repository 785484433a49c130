/*
 * Moves a short-lived rain curtain across the ground with the wind of the atmosphere cell beneath
 * it and exposes a fade factor for drawing it. Width, intensity and the owning storm id are synced
 * values set by configure. Age is a plain counter that both sides advance each tick. Only the
 * server moves the curtain. The server removes it once its lifetime passes or when its next column
 * is not loaded.
 */
package com.torlaria.entity;

import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.util.FrontLevels;
import com.torlaria.world.WeatherQuery;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A localized curtain of rain that drifts with the wind of the local {@link AtmosCell}.
 * Width and intensity are synced; the age drives fade in/out and the curtain is discarded
 * once its lifetime is over or it drifts into unloaded terrain.
 *
 * Not saved.
 */
public class RainCurtainEntity extends PhenomenonEntity {
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.defineId(RainCurtainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> INTENSITY = SynchedEntityData.defineId(RainCurtainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> STORM_ID = SynchedEntityData.defineId(RainCurtainEntity.class, EntityDataSerializers.INT);

    /**
     * Lifetime in ticks; the server discards the curtain on the first tick its age exceeds this,
     * tick 601.
     */
    private static final int LIFETIME = 600;

    private int age;

    public RainCurtainEntity(EntityType<? extends RainCurtainEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults apply until configure runs.
        builder.define(WIDTH, 16f);
        builder.define(INTENSITY, 0.5f);
        builder.define(STORM_ID, -1);
    }

    public void configure(int stormId, float yaw, float width, float intensity) {
        this.entityData.set(STORM_ID, stormId);
        this.entityData.set(WIDTH, width);
        this.entityData.set(INTENSITY, intensity);
        this.setYRot(yaw);
    }

    public int stormId() {
        return this.entityData.get(STORM_ID);
    }

    public float curtainWidth() {
        return this.entityData.get(WIDTH);
    }

    public float intensity() {
        return this.entityData.get(INTENSITY);
    }

    public int age() {
        return this.age;
    }

    /** 0→1 fade-in over the first 10% of life, 1→0 fade-out over the last 20%. */
    public float fade(float partialTick) {
        // With age 30 and no partial tick, t is 0.05, giving in 0.5 and out 4.75, so the fade is
        // 0.5; at age 540 t is 0.9 and out is 0.5; past the lifetime out turns negative and the
        // clamp returns 0.
        float t = (this.age + partialTick) / LIFETIME;
        float in = t / 0.1f;
        float out = (1f - t) / 0.2f;
        return Math.max(0f, Math.min(1f, Math.min(in, out)));
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Age advances before the side check, so clients count it too, from the tick they first
        // see the curtain.
        this.age++;
        if (!(this.level() instanceof ServerLevel level)) return;
        if (this.age > LIFETIME) {
            this.discard();
            return;
        }
        AtmosCell cell = WeatherQuery.cellAt(level, this.blockPosition());
        // Move with the local wind.
        double speed = 0.01;
        // A wind component of 5 moves the curtain 0.05 blocks per tick along that axis.
        double nx = this.getX() + cell.windX * speed;
        double nz = this.getZ() + cell.windZ * speed;
        // Only the destination column is tested, at height 0; drifting toward an unloaded column
        // removes the curtain instead of moving it there.
        if (!FrontLevels.loaded(level, BlockPos.containing(nx, 0, nz))) {
            this.discard();
            return;
        }
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(nx), (int) Math.floor(nz));
        // Height closes 10% of the gap to the surface top each tick, so the curtain slides over
        // terrain steps instead of jumping.
        this.setPos(nx, this.getY() + (surface - this.getY()) * 0.1, nz);
        float yaw = (float) Math.toDegrees(Math.atan2(-cell.windX, cell.windZ));
        // The facing is a quarter turn from the wind heading and is recomputed on every server
        // tick, replacing the yaw passed to configure.
        this.setYRot(yaw + 90f);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Age is the only value read or written here.
        this.age = input.getIntOr("age", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("age", this.age);
    }
}
