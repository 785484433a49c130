package com.torlaria.client;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.client.render.Quads;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

/**
 * Draws the aurora as a few translucent, emissive curtains hanging on arcs around the camera,
 * each faded towards its ends and shimmering along its length.
 */
public final class AuroraRenderer {
    /**
     * Shared stateless instance; all per-frame values are computed inside submit.
     */
    public static final AuroraRenderer INSTANCE = new AuroraRenderer();

    private static final Identifier TEXTURE = Front.id("textures/environment/aurora.png");
    private static final RenderType TYPE = RenderTypes.entityTranslucentEmissive(TEXTURE, false);

    private static final int CURTAINS = 4;

    // Palette from the bright lower hem through green and teal to a fully transparent violet top.
    private static final int EDGE = ARGB.color(255, 150, 255, 180);
    private static final int GREEN = ARGB.color(210, 70, 245, 150);
    private static final int TEAL = ARGB.color(120, 60, 200, 190);
    private static final int VIOLET = ARGB.color(0, 190, 70, 200);

    private AuroraRenderer() {
    }

    public void submit(SubmitNodeCollector collector, PoseStack poseStack, float time) {
        float intensity = ClientWeatherState.aurora();
        // Below 0.02 intensity nothing is submitted at all.
        if (!FrontConfig.CLIENT.auroraRendering.get() || intensity < 0.02F) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        float renderBlocks = mc.options.getEffectiveRenderDistance() * 16.0F;
        // The curtain distance follows render distance: 12 chunks gives 192 blocks, times 0.55 is
        // about 106, kept within 60 to 220.
        float distance = Mth.clamp(renderBlocks * 0.55F, 60.0F, 220.0F);
        // Detail 1.0 gives 72 segments; low detail is floored at 24, so 0.2 gives 24 rather than
        // 14.
        int segments = Math.max(24, (int) (72 * FrontConfig.CLIENT.phenomenonDetail.get()));

        collector.submitCustomGeometry(poseStack, TYPE, (pose, buffer) -> {
            for (int k = 0; k < CURTAINS; k++) {
                curtain(buffer, pose, k, segments, distance, intensity, time);
            }
        });
    }

    private void curtain(VertexConsumer buffer, PoseStack.Pose pose, int k,
        int segments, float distance, float intensity, float time) {
        // Each curtain sits on its own drifting arc of heading, fairly narrow.
        double centre = -Math.PI / 2 + (k - 1.5) * 0.55 + Quads.wave(time * 0.0007F, k * 1.9F) * 0.25;
        double span = 1.5 + k * 0.3;

        // Higher k sits higher and is taller, so the back curtains stack above the front ones.
        float bottom = distance * (0.32F + 0.07F * k);
        float height = distance * (0.38F + 0.08F * k) * (0.7F + 0.3F * intensity);
        float lower = bottom + height * 0.07F; // fades in over the bottom of the sheet
        float middle = bottom + height * 0.45F;
        float top = bottom + height;

        // The first curtain gets full intensity; k = 1, 2, 3 get 0.75, 0.65 and 0.55.
        float perCurtain = intensity * (k == 0 ? 1.0F : 0.85F - 0.1F * k);

        // Sample the horizontal curve once: the radius folds along the arc, which gives the
        // draped-curtain silhouette. Per-vertex brightness then rides travelling rays plus a
        // slow breathing wave.
        float[] xs = new float[segments + 1];
        // The arrays hold segments + 1 edges, because row reads both i and i + 1.
        float[] zs = new float[segments + 1];
        float[] pulse = new float[segments + 1];
        for (int i = 0; i <= segments; i++) {
            float s = i / (float) segments;
            double angle = centre + (s - 0.5) * span;
            float fold = 0.1F * Quads.wave(s * 7.0F - time * 0.004F, k * 3.3F)
                + 0.05F * Quads.wave(s * 19.0F + time * 0.009F, k);
            float r = distance * (0.85F + fold);
            xs[i] = (float) Math.cos(angle) * r;
            zs[i] = (float) Math.sin(angle) * r;

            // Brightness envelope along the arc: full in the middle, gone at the ends.
            float ends = Math.min(1.0F, Math.min(s, 1.0F - s) / 0.18F);
            // The ends factor reaches 1 at s = 0.18 and s = 0.82, and squaring it softens the fade
            // at the ends.
            float rays = 0.55F + 0.45F * Quads.wave(s * 23.0F - time * 0.05F, k * 5.1F);
            float breathing = 0.75F + 0.25F * Quads.wave(time * 0.01F, k * 2.7F);
            // Floored at zero, so the value is always a usable alpha scale.
            pulse[i] = Math.max(0.0F, ends * ends * rays * breathing * perCurtain);
        }

        // The upper bands lean radially outward.
        float lean = 1.06F;
        // Each curtain gets its own drift offset, so they don't scroll in step.
        float drift = time * 0.0015F + k * 0.37F;
        // There are three stacked bands per segment. The v breakpoints 0.07 and 0.45 match the
        // lower and middle height fractions, so texture and colour bands line up. The middle
        // spread is (1 + 1.06) / 2 = 1.03.
        for (int i = 0; i < segments; i++) {
            // The texture repeats 8 times along the whole arc.
            float u0 = i / (float) segments * 8.0F + drift;
            float u1 = (i + 1) / (float) segments * 8.0F + drift;
            // bottom -> lower: fade in
            row(buffer, pose, xs, zs, i, bottom, lower, 1.0F, 1.0F, u0, u1, 0.0F, 0.07F,
                Quads.fade(EDGE, 0.0F), EDGE, pulse);
            // lower -> middle: green/teal body
            row(buffer, pose, xs, zs, i, lower, middle, 1.0F, (lean + 1.0F) * 0.5F, u0, u1, 0.07F, 0.45F,
                EDGE, Quads.lerp(0.5F, GREEN, TEAL), pulse);
            // middle -> top: leans out, towards violet
            row(buffer, pose, xs, zs, i, middle, top, (lean + 1.0F) * 0.5F, lean, u0, u1, 0.45F, 1.0F,
                Quads.lerp(0.5F, GREEN, TEAL), VIOLET, pulse);
        }
    }

    /** Emits one quad of segment {@code i}, from the arc at {@code y0} (colour {@code c0}) up to the
     * arc at {@code y1} (colour {@code c1}), each arc scaled outward by its spread factor. */
    private void row(VertexConsumer buffer, PoseStack.Pose pose,
        float[] xs, float[] zs, int i, float y0, float y1, float spread0, float spread1,
        float u0, float u1, float v0, float v1, int c0, int c1, float[] pulse) {
        // The per-vertex brightness scales the alpha of each corner colour.
        int a0 = Quads.fade(c0, pulse[i]);
        // a* corners take brightness from edge i and b* corners from edge i + 1, so brightness is
        // interpolated across each quad.
        int b0 = Quads.fade(c0, pulse[i + 1]);
        int a1 = Quads.fade(c1, pulse[i]);
        int b1 = Quads.fade(c1, pulse[i + 1]);
        int light = 0xF000F0; // full brightness; the aurora ignores world light
        // Corners go bottom-left, bottom-right, top-right, top-left. v is flipped so band v = 0
        // maps to the bottom of the texture.
        Quads.vertex(buffer, pose, xs[i] * spread0, y0, zs[i] * spread0, u0, 1.0F - v0, a0, light, 0.0F, 1.0F, 0.0F);
        Quads.vertex(buffer, pose, xs[i + 1] * spread0, y0, zs[i + 1] * spread0, u1, 1.0F - v0, b0, light, 0.0F, 1.0F, 0.0F);
        Quads.vertex(buffer, pose, xs[i + 1] * spread1, y1, zs[i + 1] * spread1, u1, 1.0F - v1, b1, light, 0.0F, 1.0F, 0.0F);
        Quads.vertex(buffer, pose, xs[i] * spread1, y1, zs[i] * spread1, u0, 1.0F - v1, a1, light, 0.0F, 1.0F, 0.0F);
    }
}
