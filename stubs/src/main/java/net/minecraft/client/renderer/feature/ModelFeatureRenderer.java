// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    /** A block's break progress drawn over its model (the stand-in never has one). */
    public record CrumblingOverlay() {}
}
