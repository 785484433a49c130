// Stand-in for Minecraft's net.minecraft.world.phys.HitResult.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected HitResult(Vec3 location) {}

    public enum Type { MISS, BLOCK }
}
