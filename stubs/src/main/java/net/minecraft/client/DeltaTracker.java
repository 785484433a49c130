// Stand-in for Minecraft's net.minecraft.client.DeltaTracker.
package net.minecraft.client;

/** How far the frame being drawn lies between the last tick and the next (0..1). */
public class DeltaTracker {
    float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}
