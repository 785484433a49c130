/*
 * Keeps one entity per simulated storm following that storm's record, mirroring its type,
 * intensity, radius and id into synced data for clients. Each server tick it looks the storm up by
 * id and discards itself if the record or the simulation is gone. Otherwise it refreshes the
 * synced values, eases toward the storm centre at cloud height and rolls for lightning. Every 100
 * ticks a sweep plays ambient audio to each player by distance. For the nearest player within
 * range, the sweep spawns rain curtains, dust devils or cyclone flood surges.
 */
package com.torlaria.entity;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.StormType;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontAudio;
import com.torlaria.util.FrontLevels;
import com.torlaria.world.LightningManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Synced marker tracking one storm: its type, intensity and radius are synced so the client
 * can draw the storm cloud.
 *
 * On the server it follows the storm's {@link StormRecord}, easing toward the storm position
 * at cloud altitude, and is discarded once the record is gone.
 *
 * Also drives storm-owned effects: lightning strikes, ambient sound, rain curtains, dust
 * devils and cyclone flood surges near players.
 *
 * Markers are transient (not saved).
 */
public class StormCellMarkerEntity extends PhenomenonEntity {
    private static final EntityDataAccessor<Integer> STORM_TYPE = SynchedEntityData.defineId(StormCellMarkerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> INTENSITY = SynchedEntityData.defineId(StormCellMarkerEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(StormCellMarkerEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> STORM_ID = SynchedEntityData.defineId(StormCellMarkerEntity.class, EntityDataSerializers.INT);

    /** Minimum altitude of the storm cloud. */
    public static final double CLOUD_BASE = 170.0;

    /** Ticks between this marker's periodic effect sweeps. */
    private static final int EFFECT_INTERVAL_TICKS = 100;

    /**
     * Counts down each server tick; because it starts at 0, the first sweep runs on the marker's
     * first server tick.
     */
    private int effectCooldown;

    public StormCellMarkerEntity(EntityType<? extends StormCellMarkerEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(STORM_TYPE, 0);
        builder.define(INTENSITY, 0f);
        builder.define(RADIUS, 64f);
        builder.define(STORM_ID, -1);
    }

    /**
     * Called on every server tick with the current record, so the synced values track the storm as
     * it changes.
     */
    public void bind(StormRecord record) {
        this.entityData.set(STORM_ID, record.id);
        this.entityData.set(STORM_TYPE, record.type.ordinal());
        this.entityData.set(INTENSITY, record.intensity);
        this.entityData.set(RADIUS, record.radius);
    }

    public int stormId() {
        return this.entityData.get(STORM_ID);
    }

    public StormType stormType() {
        return StormType.byId(this.entityData.get(STORM_TYPE));
    }

    public float intensity() {
        return this.entityData.get(INTENSITY);
    }

    public float radius() {
        return this.entityData.get(RADIUS);
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only read the synced values; all movement and effects run on the server.
        if (!(this.level() instanceof ServerLevel level)) return;
        // The id lookup happens only while the level is simulated, so switching simulation off
        // removes the marker on its next tick.
        StormRecord storm = AtmosphereManager.isSimulated(level)
                ? AtmosphereManager.data(level).storm(this.stormId()) : null;
        if (storm == null) {
            this.discard();
            return;
        }
        this.bind(storm);
        // With sea level 63 the target height is the 170 floor; with sea level 80 it rises to 180.
        double targetY = Math.max(CLOUD_BASE, level.getSeaLevel() + 100.0);
        Vec3 target = new Vec3(storm.x, targetY, storm.z);
        Vec3 current = this.position();
        // Moving 5% of the remaining distance each tick eases the cloud after the storm instead of
        // jumping when the record moves.
        this.setPos(current.add(target.subtract(current).scale(0.05)));

        // Storms of any electrical kind can fire lightning; intensity and a low base rate gate it.
        if (storm.type.producesLightning() && FrontConfig.COMMON.lightningEnabled.get()) {
            double perMinute = FrontConfig.COMMON.lightningStrikeRate.get();
            // The configured rate is per minute, so dividing by 1200 ticks gives a per-tick
            // chance, which is then scaled by intensity: 6 per minute at intensity 0.5 gives
            // 0.0025 per tick, about three strikes a minute.
            double perTick = (perMinute / 1200.0) * storm.intensity;
            if (this.random.nextDouble() < perTick) {
                LightningManager.strikeInStorm(level, storm);
            }
        }

        // Decrementing before the test and then resetting to 100 gives one sweep every 100 ticks.
        if (--this.effectCooldown <= 0) {
            this.effectCooldown = EFFECT_INTERVAL_TICKS;
            this.periodicEffects(level, storm);
        }
    }

    private void periodicEffects(ServerLevel level, StormRecord storm) {
        // Nearest player, for proximity-gated effects.
        ServerPlayer near = null;
        double nearest = Double.MAX_VALUE;
        // Every player in the level gets an ambient sound roll, however far away; only the nearest
        // one, measured horizontally from the storm centre, is used for spawning below.
        for (ServerPlayer p : level.players()) {
            double dx = p.getX() - storm.x;
            double dz = p.getZ() - storm.z;
            double d2 = dx * dx + dz * dz;
            if (d2 < nearest) {
                nearest = d2;
                near = p;
            }
            ambientSound(level, p, storm, Math.sqrt(d2));
        }
        // With no players, or with the nearest player more than 96 blocks beyond the storm's edge,
        // all spawning is skipped; with radius 64 the limit is 160 blocks.
        if (near == null || Math.sqrt(nearest) > storm.radius + 96.0) return;

        switch (storm.type) {
            // Cyclones get both a rain curtain here and the flood surge attempt below.
            case THUNDERSTORM, SUPERCELL, CYCLONE -> this.spawnRainCurtain(level, storm, near);
            case DUST_STORM -> this.spawnDustDevil(level, storm, near);
            default -> { }
        }
        if (storm.type == StormType.CYCLONE) {
            FloodSurgeEntity.trySpawnAtCoast(level, storm, near);
        }
    }

    /** Distance-banded ambient storm audio: distant thunder outside the storm, wind and dust howl inside it. */
    private void ambientSound(ServerLevel level, ServerPlayer player, StormRecord storm, double distance) {
        // Each player has a one in three chance per sweep of hearing anything.
        if (this.random.nextInt(3) != 0) return;
        switch (storm.type) {
            case THUNDERSTORM, SUPERCELL -> {
                // Thunder is heard only in the ring outside the storm: with radius 64, between 64
                // and 192 blocks from the centre.
                if (distance > storm.radius && distance < storm.radius * 3.0) {
                    FrontAudio.play(player, FrontSounds.DISTANT_THUNDER,
                            SoundSource.WEATHER, 0.6f * storm.intensity, 0.8f + this.random.nextFloat() * 0.3f);
                }
            }
            // Cyclones and blizzards share the wind sound; the cyclone plays it lower, at pitch
            // 0.7.
            case CYCLONE -> {
                if (distance < storm.radius) {
                    FrontAudio.play(player, FrontSounds.BLIZZARD_WIND,
                            SoundSource.WEATHER, 0.7f * storm.intensity, 0.7f);
                }
            }
            case DUST_STORM -> {
                if (distance < storm.radius) {
                    FrontAudio.play(player, FrontSounds.DUST_HOWL,
                            SoundSource.WEATHER, 0.5f * storm.intensity, 1.0f);
                }
            }
            case BLIZZARD -> {
                if (distance < storm.radius) {
                    FrontAudio.play(player, FrontSounds.BLIZZARD_WIND,
                            SoundSource.WEATHER, 0.6f * storm.intensity, 1.0f);
                }
            }
            default -> { }
        }
    }

    private void spawnRainCurtain(ServerLevel level, StormRecord storm, ServerPlayer near) {
        // Cap concurrent curtains per storm.
        int existing = level.getEntitiesOfClass(RainCurtainEntity.class,
                this.getBoundingBox().inflate(storm.radius + 64.0, 400.0, storm.radius + 64.0),
                c -> c.stormId() == storm.id).size();
        // The search box reaches radius + 64 blocks sideways and 400 blocks up and down from the
        // marker, which spans from cloud height to the ground. It counts only curtains carrying
        // this storm's id, and two already present means none is added.
        if (existing >= 2) return;

        // Random point in the band between 30% and 80% of the storm radius.
        double angle = this.random.nextDouble() * Math.PI * 2.0;
        // With radius 100 the distance falls between 30 and 80 blocks.
        double dist = storm.radius * (0.3 + this.random.nextDouble() * 0.5);
        int x = (int) Math.floor(storm.x + Math.cos(angle) * dist);
        int z = (int) Math.floor(storm.z + Math.sin(angle) * dist);
        if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) return;
        // The player's own Y is used, so this limits only horizontal distance, to 200 blocks.
        if (near.distanceToSqr(x, near.getY(), z) > 200.0 * 200.0) return;

        RainCurtainEntity curtain = FrontEntities.RAIN_CURTAIN.get().create(level, EntitySpawnReason.EVENT);
        // create can return null, in which case nothing spawns.
        if (curtain == null) return;
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // The curtain starts at the centre of the chosen column, on its top motion-blocking block.
        curtain.setPos(x + 0.5, surface, z + 0.5);
        // Width grows with intensity, from 12 at zero to 20 at intensity 0.5; the yaw is the spawn
        // angle in degrees.
        curtain.configure(storm.id, (float) Math.toDegrees(angle), 12f + storm.intensity * 16f, storm.intensity);
        level.addFreshEntity(curtain);
    }

    private void spawnDustDevil(ServerLevel level, StormRecord storm, ServerPlayer near) {
        // Half of the sweeps that reach this point try for a dust devil.
        if (this.random.nextInt(2) != 0) return;
        // The cap of three counts every dust devil near the player, whatever storm it came from,
        // within 96 blocks sideways and 64 up or down.
        int existing = level.getEntitiesOfClass(DustDevilEntity.class, near.getBoundingBox().inflate(96, 64, 96)).size();
        if (existing >= 3) return;
        // The offset spans -32 to 31 blocks on each axis around the player.
        int x = near.getBlockX() + this.random.nextInt(64) - 32;
        int z = near.getBlockZ() + this.random.nextInt(64) - 32;
        if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) return;
        DustDevilEntity devil = FrontEntities.DUST_DEVIL.get().create(level, EntitySpawnReason.EVENT);
        if (devil != null) {
            devil.setPos(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5);
            level.addFreshEntity(devil);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Only the storm id is read and written; a marker restored this way rebinds to its record
        // on its next tick or discards itself if the record is gone.
        this.entityData.set(STORM_ID, input.getIntOr("storm", -1));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("storm", this.stormId());
    }
}
