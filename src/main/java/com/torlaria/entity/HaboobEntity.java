/*
 * Keeps a dust wall tied to one storm record in the atmosphere simulation. Each server tick the
 * wall looks the storm up by its synced id and discards itself if the record is gone or the
 * destination chunk is unloaded. It then resizes from the record, slowly turns its travel
 * direction toward the wind at the storm centre, and eases toward a point ahead of that centre.
 * Next it pushes entities in a strip around its face. Clients read the synced width, height and
 * heading to spawn billow and grit particles along the face.
 */
package com.torlaria.entity;

import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.registry.FrontParticles;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.util.FrontLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The haboob front: a wall of dust leading a sandstorm. Pure presentation plus one gust — it binds
 * to a storm record, rides ahead of that storm's center, swells with its intensity, and pushes
 * exposed entities downwind. It never places or destroys blocks; when the storm is gone the wall
 * goes with it.
 */
public class HaboobEntity extends PhenomenonEntity {
    /**
     * STORM_ID is −1 until bound; WIDTH, HEIGHT and HEADING are synced for client rendering, with
     * HEADING stored as a yaw in degrees.
     */
    private static final EntityDataAccessor<Integer> STORM_ID = SynchedEntityData.defineId(HaboobEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.defineId(HaboobEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(HaboobEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEADING = SynchedEntityData.defineId(HaboobEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Server-only unit vector of travel, starting along +X; it reaches clients only through
     * HEADING.
     */
    private double dirX = 1.0;
    private double dirZ = 0.0;

    public HaboobEntity(EntityType<? extends HaboobEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults apply until the first bind, which the server repeats every tick.
        builder.define(STORM_ID, -1);
        builder.define(WIDTH, 200.0f);
        builder.define(HEIGHT, 60.0f);
        builder.define(HEADING, 0.0f);
    }

    /** Binds the wall to a storm record and sizes it from that storm; refreshed every tick. */
    public void bind(StormRecord record) {
        // Example: radius 100 and intensity 0.5 give a wall 170 blocks wide and 72.5 tall.
        this.entityData.set(STORM_ID, record.id);
        this.entityData.set(WIDTH, record.radius * 1.7f);
        this.entityData.set(HEIGHT, 45.0f + 55.0f * record.intensity);
    }

    public int stormId() {
        return this.entityData.get(STORM_ID);
    }

    public float wallWidth() {
        return this.entityData.get(WIDTH);
    }

    public float wallHeight() {
        return this.entityData.get(HEIGHT);
    }

    public float heading() {
        return this.entityData.get(HEADING);
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSq) {
        // Compares squared distances against 640 squared, keeping the wall visible up to 640
        // blocks without a square root.
        double range = 640.0;
        return distanceSq < range * range;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            clientEffects();
            return;
        }
        ServerLevel level = (ServerLevel) this.level();
        // In a level without atmosphere simulation the record is always null, so the wall discards
        // on its first server tick.
        StormRecord record = AtmosphereManager.isSimulated(level)
                ? AtmosphereManager.data(level).storm(stormId())
                : null;
        if (record == null) {
            this.discard(); // its storm faded or was cleaned up
            return;
        }
        bind(record);

        // Ease the heading toward the wind at the storm's center.
        AtmosCell cell = AtmosphereManager.peekCell(level, BlockPos.containing(record.x, 0, record.z));
        // Below 0.5 wind speed the heading is held. Otherwise the direction blends 2% per tick
        // toward the wind's unit vector and is renormalised. The 1e-6 floor guards the division if
        // an opposing wind nearly cancels it.
        if (cell != null && cell.windSpeed() > 0.5f) {
            double tx = cell.windX / cell.windSpeed();
            double tz = cell.windZ / cell.windSpeed();
            dirX += (tx - dirX) * 0.02;
            dirZ += (tz - dirZ) * 0.02;
            double len = Math.max(1.0e-6, Math.sqrt(dirX * dirX + dirZ * dirZ));
            dirX /= len;
            dirZ /= len;
        }
        // atan2(−x, z) makes yaw 0 face +Z, matching the client's decode of −sin(yaw), cos(yaw).
        this.entityData.set(HEADING, (float) Math.toDegrees(Math.atan2(-dirX, dirZ)));

        // Lead the storm's center toward its edge in the direction of travel, eased in so the
        // wall doesn't jump.
        double lead = record.radius * 0.85;
        // Moves 5% of the remaining gap toward a point 0.85 radii ahead of the centre; a 100-block
        // gap closes by 5 blocks this tick.
        double nx = this.getX() + (record.x + dirX * lead - this.getX()) * 0.05;
        double nz = this.getZ() + (record.z + dirZ * lead - this.getZ()) * 0.05;
        BlockPos column = BlockPos.containing(nx, 0, nz);
        if (!FrontLevels.loaded(level, column)) {
            discard(); return; // never load terrain to keep a cosmetic wall alive
        }
        double ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
        // Eases 10% of the vertical gap to the ground per tick.
        this.setPos(nx, this.getY() + (ground - this.getY()) * 0.1, nz);

        gust(level);

        if (this.tickCount % 80 == 0) { // a long storm rumble from under the dust
            level.playSound(null, this.blockPosition(), FrontSounds.HABOOB_ROAR.get(), SoundSource.WEATHER, 8.0f, 0.6f + this.random.nextFloat() * 0.15f);
        }
        // Players horizontally inside the storm radius of the centre are awarded once a second.
        if (this.tickCount % 20 == 0) { // once a second is plenty to reach anyone inside the storm
            for (ServerPlayer player : level.players()) {
                double dx = player.getX() - record.x; double dz = player.getZ() - record.z;
                if (dx * dx + dz * dz < record.radius * record.radius) {
                    FrontAdvancements.award(player, FrontAdvancements.WALL_OF_DUST);
                }
            }
        }
    }

    /**
     * The box is a coarse filter; the wall-frame test below keeps only entities from 24 blocks
     * upwind to 6 downwind, within half the width across. Example: heading +X and width 170, an
     * entity at offset (−10, 50) has along −10 and across 50, so it is pushed 0.05 per tick along
     * +X.
     */
    private void gust(ServerLevel level) {
        float width = wallWidth();
        AABB box = this.getBoundingBox().inflate(width * 0.5, wallHeight(), width * 0.5);
        for (Entity e : level.getEntities(this, box, e -> !(e instanceof PhenomenonEntity) && !e.isSpectator())) {
            if (e instanceof Player player && (player.isCreative() || player.isSpectator() || player.getAbilities().flying)) continue;
            double rx = e.getX() - this.getX();
            double rz = e.getZ() - this.getZ();
            double along = rx * dirX + rz * dirZ;
            double across = -rx * dirZ + rz * dirX;
            if (along < -24.0 || along > 6.0 || Math.abs(across) > width * 0.5) continue;
            e.push(new Vec3(dirX * 0.05, 0.0, dirZ * 0.05)); // steady push downwind
            e.hurtMarked = true;
        }
    }

    /**
     * Offsets run along the perpendicular (−dz, dx), spread across the full width. Billows spawn 4
     * blocks ahead of the face and grit 8 to 20 blocks further downwind.
     */
    private void clientEffects() {
        float width = wallWidth();
        double yaw = Math.toRadians(heading());
        double dx = -Math.sin(yaw);
        double dz = Math.cos(yaw);
        for (int i = 0; i < 6; i++) {
            float across = this.random.nextFloat() - 0.5f;
            double lx = -dz * width * across;
            double lz = dx * width * across;
            double y = this.getY() + this.random.nextDouble() * 6.0;
            // Billowing mass at the face, finer grit ahead of it down-wind.
            this.level().addParticle(FrontParticles.SAND_BILLOW.get(),
                    this.getX() + lx + dx * 4.0, y, this.getZ() + lz + dz * 4.0,
                    dx * 0.35, 0.04 + this.random.nextDouble() * 0.05, dz * 0.35);
            this.level().addParticle(FrontParticles.DUST_MOTE.get(),
                    this.getX() + lx + dx * (8.0 + this.random.nextDouble() * 12.0), y, this.getZ() + lz + dz * (8.0 + this.random.nextDouble() * 12.0),
                    dx * 0.5, 0.02, dz * 0.5);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Only the storm id is restored; size and heading are rebuilt by the next tick's bind, or
        // the wall discards if the id no longer resolves.
        this.entityData.set(STORM_ID, input.getIntOr("storm", -1));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("storm", this.stormId());
    }
}
