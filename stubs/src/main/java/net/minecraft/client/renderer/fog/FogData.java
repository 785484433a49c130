// Stand-in for Minecraft's net.minecraft.client.renderer.fog.FogData.
package net.minecraft.client.renderer.fog;

public class FogData {
    public float environmentalStart, environmentalEnd, renderDistanceStart, renderDistanceEnd;
}
