// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageScaling.
package net.minecraft.world.damagesource;

public enum DamageScaling {
    WHEN_CAUSED_BY_LIVING_NON_PLAYER
}
