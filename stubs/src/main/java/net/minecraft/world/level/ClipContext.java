// Stand-in for Minecraft's net.minecraft.world.level.ClipContext.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
    /**
     * Minecraft also has OUTLINE, VISUAL and FALLDAMAGE_RESETTING.
     */
    public enum Block { COLLIDER }

    public enum Fluid { NONE, ANY }

}
