// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType.
package net.minecraft.world.damagesource;

/** A kind of damage as data: death-message id, difficulty scaling, exhaustion and hurt effect. */
public record DamageType(String msgId, DamageScaling scaling, float exhaustion, DamageEffects effects) {
    public DamageType(String msgId, DamageScaling scaling, float exhaustion) {
        this(msgId, scaling, exhaustion, DamageEffects.HURT);
    }
}
