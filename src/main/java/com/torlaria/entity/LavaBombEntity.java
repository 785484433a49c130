/*
 * Moves a lava bomb along a ballistic arc that the server steps by hand, since the base class
 * turns off vanilla physics and gravity. On the server each tick checks the lifetime and that the
 * next position is loaded, then clips the step against blocks and fluids. A hit calls land and
 * discards the bomb; otherwise the bomb advances, and its velocity gets drag and then gravity.
 * Clients only draw the trail. launch gives the bomb its velocity and synced size, and size scales
 * sound, particles, blast reach, damage and crust radius; block changes in land depend on the
 * storm block damage flag.
 */
package com.torlaria.entity;

import com.torlaria.FrontConfig;
import com.torlaria.registry.FrontDamageTypes;
import com.torlaria.registry.FrontParticles;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontLevels;
import com.torlaria.world.VolcanoManager;
import com.torlaria.world.WildfireManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A ballistic lava bomb. Flies an arc under gravity on the server, trails
 * smoke and embers on the client, and on landing deals blast damage, sets
 * things alight and may leave magma, blackstone, lava and fire behind.
 */
public class LavaBombEntity extends PhenomenonEntity {

    /**
     * Synced so clients can scale the trail; defaults to 1.0.
     */
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(LavaBombEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Subtracted from the vertical velocity after each move, once 1% drag has been applied.
     */
    private static final double GRAVITY = 0.045;
    /**
     * A bomb still airborne after this many ticks is removed without landing.
     */
    private static final int MAX_FLIGHT_TICKS = 400;

    /** Current flight velocity; gravity is applied each tick. */
    private Vec3 velocity = Vec3.ZERO;

    public LavaBombEntity(EntityType<? extends LavaBombEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SIZE, 1.0f);
    }

    /**
     * Sets both the server-side velocity that tick steps with and the delta movement that mirrors
     * it. Until this is called the velocity is zero, so the bomb just drops under GRAVITY.
     */
    public void launch(Vec3 velocity, float size) {
        this.velocity = velocity;
        this.entityData.set(SIZE, size);
        this.setDeltaMovement(velocity);
    }

    public float size() {
        return this.entityData.get(SIZE);
    }

    @Override
    public boolean shouldBeSaved() {
        // Bombs are never written to disk, so one in flight is not restored on reload.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSq) {
        // Compares squared distances, so 512 blocks becomes 262144 and no square root is taken.
        double range = 512.0;  // long arcs need long sight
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
            this.discard();
            return;
        }

        // Sweep the whole step for a surface so a fast bomb cannot pass
        // through a terrain block between two positions.
        Vec3 from = this.position();
        // Gravity is added after the move, so the first step uses the launch velocity unchanged.
        Vec3 to = from.add(this.velocity);
        // If the destination block is not reported loaded, the bomb is dropped with no landing
        // effects, so neither the clip nor land touch that area.
        if (!FrontLevels.loaded(level, BlockPos.containing(to))) {
            this.discard();
            return;
        }
        // Fluid.ANY makes a water or lava surface count as a landing.
        BlockHitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        if (hit.getType() == HitResult.Type.BLOCK) {
            this.land(level, hit.getBlockPos(), hit.getDirection());
            this.discard();  // explode once, never twice
            return;
        }

        this.setPos(to.x, to.y, to.z);
        // Drag multiplies by 0.99 before GRAVITY is subtracted: a velocity of (1, 0.5, 0) becomes
        // (0.99, 0.45, 0) after one tick.
        this.velocity = this.velocity.scale(0.99).add(0, -GRAVITY, 0);
        this.setDeltaMovement(this.velocity);
    }

    // ---------------------------------------------------------------------
    // Detonation
    // ---------------------------------------------------------------------

    private void land(ServerLevel level, BlockPos hit, Direction face) {
        float size = this.size();
        // Effects centre on the block beside the struck face, the free space in front of the
        // surface, not inside the hit block.
        Vec3 at = Vec3.atCenterOf(hit.relative(face));

        level.playSound(null, BlockPos.containing(at), FrontSounds.LAVA_BOMB_IMPACT.get(),
                SoundSource.BLOCKS, 2.0f + size, 0.8f + this.random.nextFloat() * 0.3f);
        // The number of lava particles is 8 + (int)(size × 6): 14 at size 1, 20 at size 2.
        level.sendParticles(ParticleTypes.LAVA, at.x, at.y, at.z, 8 + (int) (size * 6), 0.5, 0.3, 0.5, 0.0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y + 0.5, at.z, 6, 0.5, 0.4, 0.5, 0.03);

        // Blast damage to everything nearby except phenomena and spectators; creative players are spared.
        double reach = 2.0 + size * 1.5;
        // The query box is a cube extending reach in every direction: 3.5 blocks at size 1, 5 at
        // size 2. Each victim takes 4 + 3 × size damage (7 at size 1) and burns for 6 seconds.
        for (Entity e : level.getEntities(this, new net.minecraft.world.phys.AABB(at, at).inflate(reach),
                other -> !(other instanceof PhenomenonEntity) && !other.isSpectator())) {
            if (e instanceof net.minecraft.world.entity.player.Player p && p.isCreative()) continue;
            e.hurtServer(level, FrontDamageTypes.source(level, FrontDamageTypes.LAVA_BOMB, this),
                    4.0f + size * 3.0f);
            e.igniteForSeconds(6);
        }

        // Entity damage has already been dealt; only the block changes below depend on this flag.
        if (!FrontConfig.COMMON.stormBlockDamageEnabled.get()) {
            return;
        }

        // Crust of magma and blackstone over the free spots around the landing point.
        BlockPos centre = BlockPos.containing(at);
        // Bombs larger than 1.2 get radius 1, a 3×2×3 region of 18 positions from one block below
        // up to the landing level. Otherwise only the centre and the block under it are
        // candidates.
        int r = size > 1.2f ? 1 : 0;
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -1, -r), centre.offset(r, 0, r))) {
            BlockState s = level.getBlockState(p);
            // Only air or replaceable spots with no fluid are filled, each at 70%; of those, 40%
            // become magma and the rest blackstone.
            if ((s.isAir() || s.canBeReplaced()) && s.getFluidState().isEmpty()
                    && this.random.nextFloat() < 0.7f) {
                BlockState crust = this.random.nextFloat() < 0.4f
                        ? Blocks.MAGMA_BLOCK.defaultBlockState()
                        : Blocks.BLACKSTONE.defaultBlockState();
                // immutable() is needed because betweenClosed hands out one mutable position
                // reused across iterations.
                level.setBlock(p.immutable(), crust, 3);
            }
        }
        // Checked after the crust, so a centre already filled with crust gets no lava; lava that
        // is placed is handed to VolcanoManager.trackLava.
        if (this.random.nextFloat() < 0.25f && level.getBlockState(centre).isAir()) {
            level.setBlock(centre, Blocks.LAVA.defaultBlockState(), 3);
            VolcanoManager.trackLava(level, centre);
        }
        // On 5% of landings the centre goes to WildfireManager.maybeIgnite.
        if (this.random.nextFloat() < 0.05f) {
            WildfireManager.maybeIgnite(level, centre);
        }
        for (int i = 0; i < 3; i++) {
            // Three fire attempts at random x and z offsets from -2 to 2 on the centre's level.
            // Each needs an air block where fire can be placed facing up, so a repeated or blocked
            // spot places nothing.
            BlockPos f = centre.offset(this.random.nextInt(5) - 2, 0, this.random.nextInt(5) - 2);
            if (level.getBlockState(f).isAir() && BaseFireBlock.canBePlacedAt(level, f, Direction.UP)) {
                level.setBlockAndUpdate(f, BaseFireBlock.getState(level, f));
            }
        }
    }

    // ---------------------------------------------------------------------
    // Client trail
    // ---------------------------------------------------------------------

    private void trail() {
        float size = this.size();
        // Each client tick emits two smoke puffs and one ember jittered within half the size on
        // each axis. Lava drips on about one tick in three.
        for (int i = 0; i < 2; i++) {
            this.level().addParticle(ParticleTypes.LARGE_SMOKE,
                    this.getX(), this.getY(), this.getZ(), 0.0, 0.02, 0.0);
        }
        this.level().addParticle(FrontParticles.EMBER.get(),
                this.getX() + (this.random.nextDouble() - 0.5) * size,
                this.getY() + (this.random.nextDouble() - 0.5) * size,
                this.getZ() + (this.random.nextDouble() - 0.5) * size,
                0.0, 0.02, 0.0);
        if (this.random.nextInt(3) == 0) {
            this.level().addParticle(ParticleTypes.LAVA, this.getX(), this.getY(), this.getZ(), 0.0, 0.0, 0.0);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing key falls back to 1.0, matching the synced default.
        this.entityData.set(SIZE, input.getFloatOr("size", 1.0f));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("size", this.size());
    }
}
