// Stand-in for Minecraft's net.minecraft.client.Camera.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot, roll;

    public Vec3 position() { return position; }

    public float yRot() { return yRot; }

    public float xRot() { return xRot; }

    public float roll() { return roll; }

    void setup(Vec3 position, float yRot, float xRot, float roll) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
    }
}
