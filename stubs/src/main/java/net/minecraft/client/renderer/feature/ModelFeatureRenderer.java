// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {}

    /** A block's break progress (0..9) drawn over its model. */
    public record CrumblingOverlay(int progress) {
    }
}
