// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageEffects.
package net.minecraft.world.damagesource;

public enum DamageEffects {
    HURT, BURNING, FREEZING
}
