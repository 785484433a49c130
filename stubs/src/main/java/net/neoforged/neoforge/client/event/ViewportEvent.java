// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ViewportEvent.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.Event;

/** Events that adjust the camera and fog of a frame. */
public abstract class ViewportEvent extends Event {
    private final double partialTick;

    /**
     * The camera is dropped; NeoForge's event keeps it and returns it from getCamera.
     */
    protected ViewportEvent(Camera camera, double partialTick) { this.partialTick = partialTick; }

    public double getPartialTick() { return partialTick; }

    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw, pitch, roll;

        public ComputeCameraAngles(Camera camera, double partialTick, float yaw, float pitch, float roll) {
            super(camera, partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() { return yaw; }
        public void setYaw(float yaw) { this.yaw = yaw; }
        public float getPitch() { return pitch; }
        public void setPitch(float pitch) { this.pitch = pitch; }
        public float getRoll() { return roll; }
        public void setRoll(float roll) { this.roll = roll; }
    }

    /** The fog's distances: scaling moves the environmental fog planes. */
    public static class RenderFog extends ViewportEvent {
        private final FogType type;
        private final FogData fogData;

        public RenderFog(Camera camera, double partialTick, FogType type, FogData fogData) {
            super(camera, partialTick);
            this.type = type;
            this.fogData = fogData;
        }

        public FogType getType() { return type; }

        public FogData getFogData() { return fogData; }

        public void scaleFarPlaneDistance(float factor) { fogData.environmentalEnd *= factor; }

        public void scaleNearPlaneDistance(float factor) { fogData.environmentalStart *= factor; }
    }

    public static class ComputeFogColor extends ViewportEvent {
        private float red, green, blue;

        public ComputeFogColor(Camera camera, double partialTick, float red, float green, float blue) {
            super(camera, partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() { return red; }
        public void setRed(float red) { this.red = red; }
        public float getGreen() { return green; }
        public void setGreen(float green) { this.green = green; }
        public float getBlue() { return blue; }
        public void setBlue(float blue) { this.blue = blue; }
    }
}
