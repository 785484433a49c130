/*
 * Runs a short-lived, moving column of fire. Each server tick advances an age counter and turns it
 * into a 0–1 life fraction that is synced to clients. The column drifts with the local wind plus a
 * damped random wobble and eases its height toward the terrain. It then spirals nearby entities
 * inward, sometimes lights the ground, and roars every two seconds. Clients read the synced
 * radius, height and life to draw embers, flames and smoke, scaled by the same envelope the server
 * uses for strength.
 */
package com.torlaria.entity;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontParticles;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.util.FrontLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Fire whirl / firenado: a swirling vortex of fire. Tornado-shaped particle column, a vessel that
 * draws entities into a tight spiral and sets them alight, and fire spread on the ground nearby.
 */
public class FireWhirlEntity extends PhenomenonEntity {
    /**
     * Synced so the client particle code sees the server's size; LIFE is the fraction of lifetime
     * elapsed and is rewritten every server tick.
     */
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(FireWhirlEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.defineId(FireWhirlEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LIFE = SynchedEntityData.defineId(FireWhirlEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Lifetime in ticks, compared against age; it lives only on the server and is never synced.
     */
    private int lifetime = 600;
    private int age;
    /**
     * Damped random walk: each tick keeps 98% of the previous value and adds noise in ±0.01, so
     * the wobble stays small next to wind-driven motion.
     */
    private double driftX;
    private double driftZ;

    public FireWhirlEntity(EntityType<? extends FireWhirlEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults hold until setup runs; LIFE starting at 0 makes the envelope give zero
        // strength at spawn.
        builder.define(RADIUS, 2.0f);
        builder.define(HEIGHT, 22.0f);
        builder.define(LIFE, 0.0f);
    }

    /**
     * Everything scales linearly with strength. Strength 1 gives radius 3.3, height 32 and a
     * lifetime of 900–1099 ticks; strength 0 gives radius 1.5, height 16 and 400–599 ticks.
     */
    public void setup(float strength) {
        this.entityData.set(RADIUS, 1.5f + 1.8f * strength);
        this.entityData.set(HEIGHT, 16.0f + 16.0f * strength);
        this.lifetime = 400 + (int) (500.0f * strength) + this.random.nextInt(200);
    }

    public float radius() {
        return this.entityData.get(RADIUS);
    }

    public float columnHeight() {
        return this.entityData.get(HEIGHT);
    }

    public float life() {
        return this.entityData.get(LIFE);
    }

    /**
     * Trapezoid: ramps from 0 to 1 over the first 10% of life, holds at 1, then falls to 0 over
     * the last 20%. For example, life 0.05 gives 0.5·1 = 0.5, and life 0.9 gives 1·0.5 = 0.5.
     */
    public static float envelope(float life) {
        float in = Mth.clamp(life / 0.10f, 0.0f, 1.0f);
        float out = Mth.clamp((1.0f - life) / 0.20f, 0.0f, 1.0f);
        return in * out;
    }

    @Override
    public boolean shouldBeSaved() {
        // Not kept when the chunk is saved, so the whirl is gone after a reload instead of
        // resuming.
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Clients never simulate; they only draw from the synced radius, height and life.
        if (this.level().isClientSide()) {
            clientEffects();
            return;
        }
        ServerLevel level = (ServerLevel) this.level();
        this.age++;

        // Wander with the column's wind, shaped by a little noise; hug the terrain.
        AtmosCell cell = AtmosphereManager.peekCell(level, this.blockPosition());
        // Rain quenches it: in a precipitating cell it ages four times as fast.
        if (cell != null && cell.precip.isLiquid() && cell.precipIntensity > 0.2f) this.age += 3;
        // Runs after the rain bonus, so in rain a 600-tick whirl lasts 150 ticks. Once life
        // reaches 1 the entity is discarded before any movement or effects.
        float life = Math.min(1.0f, (float) this.age / this.lifetime); entityData.set(LIFE, life); if (life >= 1f) { this.discard(); return; }
        this.driftX = this.driftX * 0.98 + (this.random.nextDouble() - 0.5) * 0.02;
        this.driftZ = this.driftZ * 0.98 + (this.random.nextDouble() - 0.5) * 0.02;
        // Wind is scaled to blocks per tick; a windX of 10 moves it 0.06 per tick. Without a cell,
        // only the drift moves it.
        double windX = cell != null ? cell.windX * 0.006 : 0.0;
        double windZ = cell != null ? cell.windZ * 0.006 : 0.0;
        double nx = this.getX() + windX + this.driftX;
        double nz = this.getZ() + windZ + this.driftZ;
        // Y is irrelevant here: the probe only identifies the destination column for the loaded
        // check and the heightmap lookup.
        BlockPos probe = BlockPos.containing(nx, 0, nz);
        if (!FrontLevels.loaded(level, probe)) {
            // Do not resolve terrain in unloaded regions and do not reveal new chunks.
            discard(); return;
        }
        double ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe.getX(), probe.getZ());
        // Closes 25% of the vertical gap per tick, so a 4-block drop becomes 3, then 2.25, rather
        // than snapping.
        this.setPos(nx, this.getY() + (ground - this.getY()) * 0.25, nz);

        // Uses the same envelope the client uses for particles, so damage and visuals fade
        // together.
        float strength = envelope(life);

        // Vessel: draw creatures into the column — inward, around, and a little up.
        draw(level, strength);

        // Fire on the ground nearby.
        if (FrontConfig.COMMON.lightningFireEnabled.get() && FrontConfig.COMMON.stormBlockDamageEnabled.get() && this.age % 6 == 0 && strength > 0.3f) {
            spreadFire(level);
        }
        // 1600 is 40 squared, so players within 40 blocks are awarded every 40 ticks while in
        // range.
        if (this.age % 40 == 0) {
            level.playSound(null, this.blockPosition(), FrontSounds.FIRE_WHIRL_ROAR.get(), SoundSource.WEATHER, 4.0f, 0.7f + this.random.nextFloat() * 0.2f);
            for (ServerPlayer player : level.players()) {
                if (player.distanceToSqr(this) < 1600.0) FrontAdvancements.award(player, FrontAdvancements.FIRE_WHIRL);
            }
        }
    }

    /**
     * The box reaches out 3 radii horizontally and half the column height vertically; the distance
     * check below then drops the box corners. Distance is floored at 0.5 so the unit vectors never
     * divide by zero for an entity on the axis.
     */
    private void draw(ServerLevel level, float strength) {
        float radius = radius();
        double reach = radius * 3.0;
        AABB box = this.getBoundingBox().inflate(reach, columnHeight() * 0.5, reach);
        for (Entity e : level.getEntities(this, box, e -> !(e instanceof PhenomenonEntity) && !e.isSpectator())) {
            if (e instanceof Player player && (player.isCreative() || player.isSpectator())) continue;
            double dx = this.getX() - e.getX();
            double dz = this.getZ() - e.getZ();
            double dist = Math.max(0.5, Math.sqrt(dx * dx + dz * dz));
            if (dist > reach) continue;
            // (dx, dz)/dist points inward and (dz, −dx)/dist is its perpendicular, giving swirl.
            // Example: radius 2 gives reach 6; an entity 3 blocks out at strength 1 has falloff
            // 0.5, inflow 0.025 and swirl 0.06, with no lift since 3 > 2.
            double falloff = 1.0 - dist / reach;
            double inflow = 0.05 * strength * falloff;
            double swirl = 0.12 * strength * falloff;
            e.push(new Vec3(dx / dist * inflow + dz / dist * swirl,
                    dist < radius ? 0.08 * strength : 0.0,   // updraft only near the core
                    dz / dist * inflow - dx / dist * swirl));
            // Marks the velocity change so it is sent to the client, which players need for the
            // push to take effect.
            e.hurtMarked = true;
            // Once per second, living entities within 1.3 radii are set alight for 5 seconds and
            // take 2×strength damage.
            if (dist < radius * 1.3 && e instanceof LivingEntity && this.age % 20 == 0) {
                e.igniteForSeconds(5.0f);
                e.hurtServer(level, FrontDamageTypes.source(level, FrontDamageTypes.FIRE_WHIRL, this), 2.0f * strength);
            }
        }
    }

    private void spreadFire(ServerLevel level) {
        float radius = radius();
        // Picks a random point in a ring from 0.5 to 2 radii around the centre; at radius 2 that
        // is 1 to 4 blocks out.
        double angle = this.random.nextDouble() * Math.PI * 2.0;
        double dist = radius * (0.5 + this.random.nextDouble() * 1.5);
        int x = Mth.floor(this.getX() + Math.cos(angle) * dist);
        int z = Mth.floor(this.getZ() + Math.sin(angle) * dist);
        if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) return; // fire catches only where the chunk is alive
        // This heightmap position is the first block above the topmost motion-blocking block, so
        // fire lands on the surface and only replaces air.
        BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z));
        if (FrontLevels.loaded(level, pos) && level.getBlockState(pos).isAir() && BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) {
            level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
        }
    }

    private void clientEffects() {
        float radius = radius();
        float height = columnHeight();
        float strength = envelope(this.life());
        // Skips drawing while strength is at most 0.05, which is life below 0.005 or above 0.99.
        if (strength <= 0.05f) return;

        // Tall ember spiral, wider aloft.
        for (int i = 0; i < 5; i++) {
            // Embers fill the lower 80% of the column. Their ring widens with height, from 0.4
            // radii at the base to 1.04 radii at the top of that band. Their velocity is tangent
            // to the ring, so they circulate while rising.
            double h = this.random.nextDouble() * height * 0.8;
            double r = radius * (0.4 + (h / height) * 0.8);
            double a = this.random.nextDouble() * Math.PI * 2.0;
            this.level().addParticle(FrontParticles.EMBER.get(),
                    this.getX() + Math.cos(a) * r, this.getY() + h, this.getZ() + Math.sin(a) * r,
                    -Math.sin(a) * 0.3, 0.25 + this.random.nextDouble() * 0.2, Math.cos(a) * 0.3);
        }
        // About half the ticks add a flame on the base ring, and a third add smoke in a 2-radius
        // square at the column top.
        if (this.random.nextInt(2) == 0) {
            double a = this.random.nextDouble() * Math.PI * 2.0;
            this.level().addParticle(ParticleTypes.FLAME,
                    this.getX() + Math.cos(a) * radius, this.getY() + 0.3,
                    this.getZ() + Math.sin(a) * radius, -Math.sin(a) * 0.15, 0.08, Math.cos(a) * 0.15);
        }
        if (this.random.nextInt(3) == 0) {
            this.level().addParticle(ParticleTypes.LARGE_SMOKE, this.getX() + (this.random.nextDouble() - 0.5) * radius * 2,
                    this.getY() + height, this.getZ() + (this.random.nextDouble() - 0.5) * radius * 2, 0.0, 0.12, 0.0);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Only lifetime and age are stored; missing keys fall back to 600 and 0, and radius and
        // height keep their defaults.
        this.lifetime = input.getIntOr("lifetime", 600);
        this.age = input.getIntOr("age", 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("lifetime", this.lifetime);
        output.putInt("age", this.age);
    }
}
