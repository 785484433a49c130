/*
 * Flies a hovering drone in a slow circle above a remembered home point and, when a player uses a
 * radar map on it, writes a radar snapshot of the surrounding atmosphere cells into that map. The
 * home is fixed on the first tick unless one was loaded from save data. The survey timestamp
 * limits how often the drone can be reused. Accumulated damage destroys it and drops items. Home,
 * survey time and health are plain saved fields and are not synced to clients.
 */
package com.torlaria.entity;

import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.RadarSnapshot;
import com.torlaria.registry.FrontDataComponents;
import com.torlaria.registry.FrontItems;
import com.torlaria.registry.FrontSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The surveyor drone. Right-clicked with a radar map, it captures a radar snapshot centered
 * on its own cell and stores the result in the map, then needs to recharge. When it is
 * destroyed it drops a radar map and a couple of copper wire coils.
 */
public class RadarDroneEntity extends Entity {
    /**
     * Ticks a drone must wait between surveys, compared against level game time; 1200 ticks is one
     * minute at the normal 20 ticks per second.
     */
    private static final int SURVEY_COOLDOWN = 1200;

    private BlockPos home = BlockPos.ZERO;
    private boolean homeSet;
    /**
     * Starting one cooldown in the past lets a fresh drone survey at once: at game time 0 the gap
     * is 0 - (-1200) = 1200, which is not below the cooldown.
     */
    private long lastSurvey = -SURVEY_COOLDOWN;
    /**
     * Hit points, reduced directly by each damage amount in hurtServer.
     */
    private float health = 6f;

    public RadarDroneEntity(EntityType<? extends RadarDroneEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public void setHome(BlockPos pos) {
        this.home = pos.immutable();
        this.homeSet = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // A drone that was never given a home adopts the block it is in on its first tick, on each
        // side separately.
        if (!this.homeSet) this.setHome(this.blockPosition());

        // Slow orbit around the home point.
        double t = (this.tickCount + this.getId() * 37) * 0.02;
        double tx = this.home.getX() + 0.5 + Math.cos(t) * 8.0;
        double tz = this.home.getZ() + 0.5 + Math.sin(t) * 8.0;
        // The target circles 8 blocks out from the centre of the home block and bobs 0.8 blocks
        // around a height 6 above it, three times per lap.
        double ty = this.home.getY() + 6.0 + Math.sin(t * 3.0) * 0.8;
        Vec3 target = new Vec3(tx, ty, tz);
        // Moving 8% of the remaining gap each tick eases the drone onto the path instead of
        // snapping there; a drone 10 blocks off moves 0.8 blocks this tick.
        Vec3 motion = target.subtract(this.position()).scale(0.08);
        this.setDeltaMovement(motion);
        this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        // Faces the direction of travel using the game's yaw convention, where atan2(-dx, dz)
        // gives the heading.
        this.setYRot((float) Math.toDegrees(Math.atan2(-motion.x, motion.z)));

        // On the client only, roughly one tick in ten drops a spark that falls slowly below the
        // drone.
        if (this.level().isClientSide() && this.random.nextInt(10) == 0) {
            this.level().addParticle(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY(), this.getZ(),
                    0, -0.05, 0);
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(FrontItems.RADAR_MAP.get())) return InteractionResult.PASS;
        // The client reports success without doing anything; the survey itself runs only on the
        // server.
        if (!(this.level() instanceof ServerLevel level)) return InteractionResult.SUCCESS;

        // This check runs before the simulation check, and a refused use never touches lastSurvey.
        if (level.getGameTime() - this.lastSurvey < SURVEY_COOLDOWN) {
            player.sendOverlayMessage(Component.translatable("torlaria.radar_drone.recharging"));
            return InteractionResult.FAIL;
        }
        if (!AtmosphereManager.isSimulated(level)) {
            player.sendOverlayMessage(Component.translatable("torlaria.radar_drone.no_signal"));
            return InteractionResult.FAIL;
        }

        // Floor division maps block coordinates to cell coordinates, so negative positions round
        // down: block -1 with a cell size of 16 is cell -1, not 0.
        int size = AtmosphereManager.cellSize(level);
        RadarSnapshot snap = RadarSnapshot.capture(AtmosphereManager.data(level),
                Math.floorDiv(this.getBlockX(), size), Math.floorDiv(this.getBlockZ(), size),
                8, 2, level.getGameTime());
        // The snapshot is stored as a component on the held map stack itself, replacing any
        // earlier one.
        stack.set(FrontDataComponents.RADAR_SNAPSHOT.get(), snap);
        // The cooldown starts only after a successful capture.
        this.lastSurvey = level.getGameTime();
        level.playSound(null, this.blockPosition(), FrontSounds.RADAR_SWEEP.get(),
                SoundSource.NEUTRAL, 0.8f, 1.3f);
        player.sendOverlayMessage(Component.translatable("torlaria.radar.map_recorded"));
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Returns true for every hit that is not ignored, even when health stays positive.
        if (this.isInvulnerableToBase(source)) return false;
        this.health -= damage;
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY(), this.getZ(),
                6, 0.2, 0.2, 0.2, 0.1);
        // Damage accumulates across hits: two hits of 3 take the default 6 health to 0, which
        // drops two copper wire coils and one radar map before removal.
        if (this.health <= 0) {
            this.spawnAtLocation(level, new ItemStack(FrontItems.COPPER_WIRE_COIL.get(), 2));
            this.spawnAtLocation(level, new ItemStack(FrontItems.RADAR_MAP.get()));
            this.discard();
        }
        return true;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Without the flag the home stays at the origin and unset, so the next tick picks the
        // current block instead.
        if (input.getBooleanOr("home_set", false)) {
            this.setHome(BlockPos.of(input.getLongOr("home", 0L)));
        }
        // Missing keys fall back to the same values as a new drone: usable immediately and at full
        // health.
        this.lastSurvey = input.getLongOr("last_survey", -SURVEY_COOLDOWN);
        this.health = input.getFloatOr("health", 6f);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putBoolean("home_set", this.homeSet);
        output.putLong("home", this.home.asLong());
        output.putLong("last_survey", this.lastSurvey);
        output.putFloat("health", this.health);
    }
}
