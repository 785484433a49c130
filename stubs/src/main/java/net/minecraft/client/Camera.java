// Stand-in for Minecraft's net.minecraft.client.Camera.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    /**
     * Stays Vec3.ZERO unless code in this package sets it, whereas the game's camera moves to
     * follow its entity each frame.
     */
    Vec3 position = Vec3.ZERO;

    public Vec3 position() { return position; }
}
