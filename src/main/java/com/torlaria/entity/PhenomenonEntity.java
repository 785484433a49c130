package com.torlaria.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;

/**
 * Shared base for natural phenomena such as meteors and lava bombs. They have
 * no physics or gravity, cannot be attacked, pushed or damaged, ignore
 * explosions and block triggers, and take no passengers.
 */
public abstract class PhenomenonEntity extends Entity {

    protected PhenomenonEntity(EntityType<?> type, Level level) {
        super(type, level);
        // Subclasses move themselves with setPos. Vanilla movement and gravity must not act on
        // them as well.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Ignores every damage source, including fire and explosions.
        return false;
    }

    @Override
    public boolean isPickable() {
        // Cannot be targeted by the crosshair or hit by projectiles.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        return true;
    }

    @Override
    public PushReaction getPistonPushReaction() {
        return PushReaction.IGNORE;
    }

    @Override
    public boolean isIgnoringBlockTriggers() {
        return true;  // neither steps on pressure plates nor trips tripwire
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSq) {
        // This default distance is overridden by longer-range subclasses.
        double range = 256.0;
        return distanceSq < range * range;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return false;
    }
}
