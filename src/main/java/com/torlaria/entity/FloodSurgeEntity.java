package com.torlaria.entity;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontLevels;
import com.torlaria.world.WeatherQuery;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The front of the flood tide: a short surge wall that travels inland from the coast with a rain
 * cyclone. The water itself is real source water, placed on the surge's leading edge and removed
 * again by the surge after a short hold. Each tick the front advances a quarter block, prunes
 * expired water, and shoves entities along with the wall.
 */
public class FloodSurgeEntity extends PhenomenonEntity {
    /**
     * The front moves 0.25 blocks a tick, so 200 ticks carry it at most 50 blocks; each wall is 5
     * columns wide, HALF_WIDTH on each side of the center.
     */
    private static final int LIFETIME = 200;
    private static final int WATER_HOLD_TICKS = 40;
    private static final int HALF_WIDTH = 2;

    /** Placed water (packed pos + expiry age) in placement order -- pruned from the front. */
    private final Deque<long[]> placed = new ArrayDeque<>(); // [posLong, expiryAge]
    private int age;

    public FloodSurgeEntity(EntityType<? extends FloodSurgeEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public int age() {
        return age;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    /**
     * Tries to spawn one surge on open water near the player, inside the cyclone, where the wind
     * blows onshore toward dry land. Quiet when no such spot is found or another surge is already
     * roaming within 128 blocks.
     */
    public static void trySpawnAtCoast(ServerLevel level, StormRecord cyclone, ServerPlayer near) {
        // At most one surge within the 128-block box around the player.
        if (!level.getEntitiesOfClass(FloodSurgeEntity.class, near.getBoundingBox().inflate(128.0)).isEmpty()) return;
        int seaLevel = level.getSeaLevel();
        for (int attempt = 0; attempt < 12; attempt++) {
            int x = near.getBlockX() + level.getRandom().nextInt(160) - 80;
            int z = near.getBlockZ() + level.getRandom().nextInt(160) - 80;
            double dx = x - cyclone.x; double dz = z - cyclone.z;
            // Accepts points within radius × √1.5, about 1.22 radii, of the cyclone center.
            if (dx * dx + dz * dz > cyclone.radius * cyclone.radius * 1.5) continue; // stays in the storm
            if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
            // The heightmap gives the first free block above the surface, so below() is the top
            // block itself; the same holds for the land check ahead.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z)).below();
            if (!level.getFluidState(surface).isSource()) continue;       // open water
            if (surface.getY() < seaLevel - 2) continue;                   // near sea level
            AtmosCell cell = WeatherQuery.cellAt(level, surface);
            float speed = cell.windSpeed();
            if (speed < 0.5f) continue;
            double hx = cell.windX / speed; double hz = cell.windZ / speed; // blowing onshore
            // Dry land must lie 8 blocks downwind, no lower than one block under sea level.
            BlockPos ahead = BlockPos.containing(x + hx * 8.0, 0, z + hz * 8.0);
            if (!FrontLevels.loaded(level, ahead)) continue;
            BlockPos land = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, ahead).below();
            if (!level.getFluidState(land).isEmpty() || land.getY() < seaLevel - 1) continue; // needs dry land ahead
            FloodSurgeEntity surge = FrontEntities.FLOOD_SURGE.get().create(level, EntitySpawnReason.EVENT);
            // A failed create ends the whole spawn attempt, not just this try.
            if (surge == null) return;
            surge.setPos(x + 0.5, seaLevel, z + 0.5);
            // Yaw in degrees such that -sin and cos of it give back the heading: wind toward +X
            // yields -90.
            surge.setYRot((float) Math.toDegrees(Math.atan2(-hx, hz)));
            level.addFreshEntity(surge);
            level.playSound(null, surface, FrontSounds.FLOOD_RISE.get(), SoundSource.WEATHER, 2.0f, 0.8f);
            return;
        }
    }

    @Override
    public void tick() {
        super.tick();
        this.age++;
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        if (this.age > LIFETIME) {
            this.discard();
            return;
        }
        double yaw = Math.toRadians(this.getYRot());
        double hx = -Math.sin(yaw);
        double hz = Math.cos(yaw);
        double nx = this.getX() + hx * 0.25;
        double nz = this.getZ() + hz * 0.25;
        BlockPos column = BlockPos.containing(nx, 0, nz);
        if (!FrontLevels.loaded(level, column)) {
            // Do not resolve terrain in unloaded regions and do not reveal new chunks.
            discard(); return;
        }
        int ground = level.getHeight(Heightmap.Types.OCEAN_FLOOR, column.getX(), column.getZ());
        // On high ground the front stops advancing and has at most 40 ticks left.
        if (ground > level.getSeaLevel() + 3) {
            // Ran inland onto a cliff/dune: fade fast instead of standing there.
            this.age = Math.max(this.age, LIFETIME - 40);
        } else {
            this.setPos(nx, Math.max(ground, level.getSeaLevel()), nz);
        }

        // Placement is gated by config, but expiry below always runs, so water already placed is
        // still cleared.
        if (FrontConfig.COMMON.floodingEnabled.get() && FrontConfig.COMMON.stormBlockDamageEnabled.get()) {
            placeWall(level, hx, hz);
        }
        expireWater(level, false);

        // Shove creatures along with the wall.
        for (Entity e : level.getEntities(this, this.getBoundingBox().inflate(HALF_WIDTH, 1.0, HALF_WIDTH),
                e -> !(e instanceof PhenomenonEntity))) {
            e.push(new Vec3(hx * 0.12, 0.04, hz * 0.12));
            e.hurtMarked = true;
        }
    }

    private void placeWall(ServerLevel level, double hx, double hz) {
        double px = -hz;
        double pz = hx; // perpendicular
        // Two blocks tall across the full width.
        for (int side = -HALF_WIDTH; side <= HALF_WIDTH; side++) {
            // Columns sit 1.5 blocks ahead of the center, spread across the heading at offsets -2
            // to 2.
            int x = (int) Math.floor(this.getX() + hx * 1.5 + px * side);
            int z = (int) Math.floor(this.getZ() + hz * 1.5 + pz * side);
            if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
            int ground = level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
            for (int dy = 0; dy < 2; dy++) {
                BlockPos p = new BlockPos(x, ground + dy, z);
                if (!FrontLevels.loaded(level, p)) continue;
                // Only air is replaced, so every queued position started as air and was filled by
                // this surge.
                if (level.getBlockState(p).isAir()) {
                    level.setBlock(p, Blocks.WATER.defaultBlockState(), 3);
                    placed.addLast(new long[]{p.asLong(), this.age + WATER_HOLD_TICKS});
                }
            }
        }
    }

    private void expireWater(ServerLevel level, boolean all) {
        // Expiry ages never decrease along the queue, since age only grows and each entry gets age
        // + WATER_HOLD_TICKS, so stopping at the first unexpired entry leaves nothing overdue
        // behind it.
        while (!placed.isEmpty() && (all || placed.peekFirst()[1] <= this.age)) {
            BlockPos p = BlockPos.of(placed.removeFirst()[0]);
            // An entry in an unloaded chunk is dropped from the queue and its water stays in
            // place.
            if (!FrontLevels.loaded(level, p)) continue;      // never load a chunk for water cleanup
            // Only remove what is still our source water (the player may have built on it).
            FluidState fluid = level.getFluidState(p);
            if (fluid.isSource() && level.getBlockState(p).is(Blocks.WATER)) {
                level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Drains every queued block whatever its expiry, on any removal path including discard.
        if (this.level() instanceof ServerLevel level) {
            expireWater(level, true);
        }
        super.remove(reason);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.age = input.getIntOr("age", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("age", this.age);
    }
}
