/*
 * A tornado or waterspout entity that mirrors a storm record kept by the atmosphere manager. On
 * each server tick it looks up its record by the synced storm id, and bind turns the record's
 * rating, intensity and age into synced radius, strength and life values. Tick then uses those
 * values to drift toward the storm, push nearby entities, lift blocks into debris, play sounds and
 * award advancements. The client only reads the synced values to draw particles. The entity
 * discards itself once its record is gone or its column is unloaded.
 */
package com.torlaria.entity;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.StormType;
import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontParticles;
import com.torlaria.registry.FrontSounds;
import com.torlaria.registry.FrontTags;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.util.FrontLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TornadoEntity extends PhenomenonEntity {

    /**
     * Synced fields written on the server by bind and read by the getters and by clientParticles
     * on the client.
     */
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> STRENGTH = SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> STORM_ID = SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RATING = SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> WATERSPOUT = SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> LIFE = SynchedEntityData.defineId(TornadoEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Base cap on wind-carried blocks around a tornado; each rating step adds 16 more.
     */
    private static final int MAX_DEBRIS = 48;

    /** Life fraction above which the column starts thinning. */
    public static final float ROPE_OUT = 0.82f;

    /**
     * Tick counter raised on both sides; it paces block lifting (every 2 ticks), damage and
     * advancements (every 20) and sounds (every 60).
     */
    private int age;

    public TornadoEntity(EntityType<? extends TornadoEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults hold only until the first bind; the storm id of -1 is what a tornado without a
        // record carries.
        builder.define(RADIUS, 6.0f);
        builder.define(STRENGTH, 1.0f);
        builder.define(STORM_ID, -1);
        builder.define(RATING, 0);
        builder.define(WATERSPOUT, false);
        builder.define(LIFE, 0.0f);
    }

    /** Sync cosmetic state from the backing storm record. */
    public void bind(StormRecord storm) {
        // Waterspouts cap at EF2 — only the tornado column scales to EF5.
        int rating = storm.type == StormType.WATERSPOUT ? Math.min(2, storm.efRating()) : storm.efRating();
        // A lifetime of zero or less counts as fully aged, which avoids dividing by zero; for
        // example, age 900 of 1000 gives life 0.9.
        float life = storm.lifetimeTicks <= 0 ? 1f
                : Math.min(1f, (float) storm.ageTicks / storm.lifetimeTicks);
        // Past ROPE_OUT the factor falls linearly from 1 to 0.3 at life 1; for example, life 0.91
        // gives 1 - (0.09 / 0.18) * 0.7 = 0.65, shrinking both radius and strength.
        float rope = life > ROPE_OUT ? 1f - ((life - ROPE_OUT) / (1f - ROPE_OUT)) * 0.7f : 1f;
        this.entityData.set(STORM_ID, storm.id);
        this.entityData.set(RATING, rating);
        this.entityData.set(WATERSPOUT, storm.type == StormType.WATERSPOUT);
        this.entityData.set(LIFE, life);
        // At rating 3, intensity 1 and rope 1, the radius is the configured radius times 1.55 and
        // the strength is the configured strength times 1.5.
        this.entityData.set(RADIUS, (float) (FrontConfig.COMMON.tornadoRadius.get()
                * (0.5 + 0.35 * rating) * (0.6 + 0.4 * storm.intensity) * rope));
        this.entityData.set(STRENGTH, (float) (FrontConfig.COMMON.tornadoStrength.get()
                * storm.intensity * (0.6 + 0.3 * rating) * rope));
    }

    public int rating() { return this.entityData.get(RATING); }
    public boolean isWaterspout() { return this.entityData.get(WATERSPOUT); }
    public float life() { return this.entityData.get(LIFE); }
    public int stormId() { return this.entityData.get(STORM_ID); }
    public float radius() { return this.entityData.get(RADIUS); }
    public float strength() { return this.entityData.get(STRENGTH); }
    public int age() { return this.age; }

    /**
     * Returning false keeps the entity out of chunk saves.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        this.age++;
        // The client only spawns particles; motion, damage and block changes happen on the server
        // alone.
        if (this.level().isClientSide()) {
            clientParticles();
            return;
        }
        ServerLevel level = (ServerLevel) this.level();

        // The storm is null when the level is not simulated or no record has this id, and either
        // case removes the tornado.
        StormRecord storm = AtmosphereManager.isSimulated(level)
                ? AtmosphereManager.data(level).storm(stormId())
                : null;
        if (storm == null) {
            this.discard();
            return;
        }
        bind(storm);

        // Glide toward its storm's position and ride the surface.
        Vec3 pos = this.position();
        // Each tick covers 4% of the remaining horizontal gap, so the column eases after its storm
        // and trails it when the storm moves.
        double nx = pos.x + (storm.x - pos.x) * 0.04;
        double nz = pos.z + (storm.z - pos.z) * 0.04;
        BlockPos column = BlockPos.containing(nx, 0, nz);
        // Discarding before reading the heightmap keeps the tornado from moving into an unloaded
        // column.
        if (!FrontLevels.loaded(level, column)) {
            this.discard();
            return;
        }
        double ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ());
        // Height eases 20% per tick toward the top blocking surface, ignoring leaves, so the base
        // follows terrain without snapping.
        this.setPos(nx, pos.y + (ground - pos.y) * 0.2, nz);

        float radius = radius();
        float strength = strength();
        affectEntities(level, radius, strength);
        // Blocks are lifted every other tick, only when the config allows it, and never by a
        // waterspout.
        if (FrontConfig.COMMON.stormBlockDamageEnabled.get() && age % 2 == 0
                && !isWaterspout()) {
            liftBlocks(level, radius, strength);
        }

        if (age % 60 == 0) {
            if (isWaterspout()) {
                level.playSound(null, this.blockPosition(), FrontSounds.WATERSPOUT_HISS.get(),
                        SoundSource.WEATHER, 3f, 0.8f + random.nextFloat() * 0.2f);
            } else {
                // Pitch drops with rating, so rating 5 gives 0.5 to 0.65; volume is 3 plus the
                // rating.
                float pitch = 0.9f - rating() * 0.08f + random.nextFloat() * 0.15f;
                level.playSound(null, this.blockPosition(), FrontSounds.TORNADO_ROAR.get(), SoundSource.WEATHER,
                        3f + rating(), pitch);
            }
        }

        if (age % 20 == 0) {
            awardWitnesses(level);
        }
    }

    /** Advancement trigger: players near the column. */
    private void awardWitnesses(ServerLevel level) {
        // Range grows with the radius, so radius 10 gives 78 blocks; squared distances are
        // compared to skip a square root.
        double range = 48.0 + radius() * 3;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(this) > range * range) continue;
            if (isWaterspout()) {
                FrontAdvancements.award(player, FrontAdvancements.SPOUT);
            } else {
                // A rating of 5 passes both checks, so such a tornado awards both advancements.
                if (rating() >= 3) FrontAdvancements.award(player, FrontAdvancements.STORM_CHASER);
                if (rating() >= 5) FrontAdvancements.award(player, FrontAdvancements.FINGER_OF_GOD);
            }
        }
    }

    /** Pull nearby entities toward the core, swirl them sideways, lift them skyward. */
    private void affectEntities(ServerLevel level, float radius, float strength) {
        // Reach is 2.5 times the radius sideways; the search box also extends 16 blocks up and
        // down.
        double reach = radius * 2.5;
        AABB box = this.getBoundingBox().inflate(reach, 16.0, reach);
        for (Entity e : level.getEntities(this, box,
                other -> !(other instanceof PhenomenonEntity)
                        && !(other instanceof WindDebrisEntity)
                        && !other.isSpectator())) {
            if (e instanceof Player p && (p.isCreative() || p.isSpectator())) {
                continue; // creative and spectator players are left untouched
            }
            double dx = this.getX() - e.getX();
            double dz = this.getZ() - e.getZ();
            // Distance is floored at 0.5 so the unit direction below never divides by a near-zero
            // value at the core.
            double dist = Math.max(0.5, Math.sqrt(dx * dx + dz * dz));
            // The search box is square; this test trims its corners to a circle.
            if (dist > reach) continue;
            double falloff = 1.0 - dist / reach;
            // Inward pull plus a sideways swirl, both fading with distance; strong lift inside the core.
            double inflow = 0.06 * strength * falloff;
            double swirl = 0.22 * strength * falloff;
            double lift = dist < radius ? 0.12 * strength : 0.03 * strength * falloff;
            // (dx, dz) / dist points at the core, and (dz, -dx) / dist is its perpendicular that
            // makes the swirl. At half reach with strength 1 the falloff is 0.5, giving inflow
            // 0.03, swirl 0.11 and, outside the core, lift 0.015.
            Vec3 push = new Vec3(
                    dx / dist * inflow + (dz / dist) * swirl,
                    lift,
                    dz / dist * inflow - (dx / dist) * swirl);
            e.push(push);
            // Flags the entity so the changed velocity is sent to clients, which players need to
            // actually be moved.
            e.hurtMarked = true;
            // Fall distance is reset every tick inside reach, so a fall is counted only from where
            // the wind lets go.
            e.fallDistance = 0;

            // Living entities inside the core take 2 × strength damage once per second.
            if (dist < radius && e instanceof LivingEntity && age % 20 == 0) {
                e.hurtServer(level, FrontDamageTypes.source(level, FrontDamageTypes.TORNADO, this), 2f * strength);
            }
        }
    }

    /**
     * Entrain surface blocks near the core and cast them outward/upward as flying
     * debris.
     */
    private void liftBlocks(ServerLevel level, float radius, float strength) {
        int rating = rating();
        // Counts every debris entity within 48 blocks, including debris thrown by other nearby
        // tornadoes.
        int active = level.getEntitiesOfClass(WindDebrisEntity.class, this.getBoundingBox().inflate(48)).size();
        // At rating 3 the budget is 48 + 48 = 96 active debris entities.
        if (active >= MAX_DEBRIS + rating * 16) {
            return; // debris budget full; wait for debris to land
        }
        // Strength below 0.5 counts as 0.5; for example, strength 2 at rating 4 lifts blocks up to
        // 5 times the configured hardness.
        double liftHardness = FrontConfig.COMMON.tornadoLiftHardness.get()
                * Math.max(0.5, strength) * (0.5 + 0.5 * rating);
        // For example, strength 1.5 at rating 2 gives 2 + 3 + 4 = 9 sampled columns per call.
        int attempts = 2 + Math.round(strength * 2) + rating * 2;
        for (int i = 0; i < attempts; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Taking the square root of a uniform value spreads samples evenly over the disc's
            // area instead of bunching them at the center.
            double dist = Math.sqrt(random.nextDouble()) * radius;
            int x = (int) Math.floor(this.getX() + Math.cos(angle) * dist);
            int z = (int) Math.floor(this.getZ() + Math.sin(angle) * dist);
            // Columns outside entity-ticking chunks are skipped.
            if (!level.isPositionEntityTicking(new BlockPos(x, 0, z))) continue;
            // The heightmap gives the first free position above the surface, so below() is the
            // topmost blocking block.
            BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z)).below();
            BlockState state = level.getBlockState(top);
            // Air, blocks holding fluid and blocks with block entities are never taken.
            if (state.isAir() || !state.getFluidState().isEmpty() || state.hasBlockEntity()) continue;
            float hardness = state.getDestroySpeed(level, top);
            // Negative hardness marks unbreakable blocks, which stay in place.
            if (hardness < 0) continue;

            // Fragile blocks and leaves are broken with no drops instead of being flung.
            if (state.is(FrontTags.Blocks.STORM_FRAGILE) || state.is(BlockTags.LEAVES)) {
                level.destroyBlock(top, false, this);
            } else if (hardness <= liftHardness) {
                level.removeBlock(top, false);
                WindDebrisEntity debris = FrontEntities.WIND_DEBRIS.get().create(level, EntitySpawnReason.EVENT);
                if (debris == null) continue;
                debris.setBlockState(state);
                debris.setPos(top.getX() + 0.5, top.getY() + 0.5, top.getZ() + 0.5);
                // Eject tangentially (cyclonic spin) plus up, scaled by intensity.
                double tx = this.getZ() - debris.getZ();
                double tz = debris.getX() - this.getX();
                double len = Math.max(0.1, Math.sqrt(tx * tx + tz * tz));
                // With strength 1 the block leaves at 0.6 sideways and 1.0 upward.
                debris.setDeltaMovement(
                        (tx / len) * 0.6 * strength,
                        0.7 + 0.3 * strength,
                        (tz / len) * 0.6 * strength);
                level.addFreshEntity(debris);
            }
        }
    }

    /**
     * Runs only on the client and uses only synced values, so it matches whatever the server last
     * sent through bind.
     */
    private void clientParticles() {
        float radius = this.radius();
        int rating = rating();
        if (isWaterspout()) {
            for (int i = 0; i < 6; i++) {
                double a = random.nextDouble() * Math.PI * 2;
                // Spray forms a ring 0.8 to 2.2 times the radius, moving along the ring with a
                // slight outward drift and upward.
                double r = radius * (0.8 + random.nextDouble() * 1.4);
                this.level().addParticle(FrontParticles.SEA_SPRAY.get(),
                        this.getX() + Math.cos(a) * r, this.getY() + random.nextDouble() * 2,
                        this.getZ() + Math.sin(a) * r,
                        -Math.sin(a) * 0.35 + Math.cos(a) * 0.1, 0.12 + random.nextDouble() * 0.2,
                        Math.cos(a) * 0.35 + Math.sin(a) * 0.1);
            }
            return;
        }
        // Column of debris particles climbing the funnel.
        for (int i = 0; i < 4 + rating * 2; i++) {
            double h = random.nextDouble() * (24.0 + rating * 6.0);
            double r = radius * (0.3 + (h / 24.0) * 0.9);
            double a = random.nextDouble() * Math.PI * 2;
            this.level().addParticle(FrontParticles.DEBRIS_CHIP.get(),
                    this.getX() + Math.cos(a) * r, this.getY() + h, this.getZ() + Math.sin(a) * r,
                    -Math.sin(a) * 0.4, 0.2, Math.cos(a) * 0.4);
        }
        // Wide ground sand skirt.
        for (int i = 0; i < 1 + rating; i++) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = radius * (1.0 + random.nextDouble() * 1.5);
            this.level().addParticle(FrontParticles.SAND_BILLOW.get(),
                    this.getX() + Math.cos(a) * r, this.getY() + 0.5 + random.nextDouble() * 3,
                    this.getZ() + Math.sin(a) * r,
                    -Math.sin(a) * 0.3, 0.06, Math.cos(a) * 0.3);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing key gives -1; age resumes from the stored count.
        this.entityData.set(STORM_ID, input.getIntOr("storm", -1));
        this.age = input.getIntOr("age", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only the storm id and age are written; the next tick's bind rebuilds radius, strength,
        // rating and life from the record.
        output.putInt("storm", stormId());
        output.putInt("age", this.age);
    }
}
