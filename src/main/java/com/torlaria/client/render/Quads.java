package com.torlaria.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.ARGB;

/**
 * Shared procedural-geometry helpers for the custom renderers, emitting
 * vertices through the vanilla {@link VertexConsumer} pose-stack pipeline.
 */
public final class Quads {
    /**
     * Not instantiable; static helpers only.
     */
    private Quads() {
    }

    /** Emits one vertex with no overlay. */
    public static void vertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float z,
                              float u, float v, int color, int light, float nx, float ny, float nz) {
        // Sets every attribute the entity vertex formats carry, with overlay disabled. The normal
        // goes through the same pose as the position.
        buffer.addVertex(pose, x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }

    /** A quad from four corners in a-b-c-d order. */
    public static void quad(VertexConsumer buffer, PoseStack.Pose pose,
                            float[] a, float[] b, float[] c, float[] d,
                            float u0, float v0, float u1, float v1,
                            int color, int light, float nx, float ny, float nz) {
        // a-b takes v1 and d-c takes v0, so a-b is the texture's bottom edge. The corner order
        // also sets the face winding.
        vertex(buffer, pose, a[0], a[1], a[2], u0, v1, color, light, nx, ny, nz);
        vertex(buffer, pose, b[0], b[1], b[2], u1, v1, color, light, nx, ny, nz);
        vertex(buffer, pose, c[0], c[1], c[2], u1, v0, color, light, nx, ny, nz);
        vertex(buffer, pose, d[0], d[1], d[2], u0, v0, color, light, nx, ny, nz);
    }

    /**
     * Axis-aligned box from {@code (x0,y0,z0)} to {@code (x1,y1,z1)}, every
     * face in the same color.
     */
    public static void box(VertexConsumer buffer, PoseStack.Pose pose,
                           float x0, float y0, float z0, float x1, float y1, float z1,
                           int color, int light) {
        // Faces carry outward normals in the order -y, +y, -z, +z, -x, +x. They point outward only
        // when x0≤x1, y0≤y1 and z0≤z1, so callers with mirrored coordinates sort them first. Each
        // face maps the full texture from 0 to 1.
        quad(buffer, pose, new float[]{x0, y0, z1}, new float[]{x1, y0, z1}, new float[]{x1, y0, z0}, new float[]{x0, y0, z0},
                0f, 0f, 1f, 1f, color, light, 0f, -1f, 0f);
        quad(buffer, pose, new float[]{x0, y1, z0}, new float[]{x1, y1, z0}, new float[]{x1, y1, z1}, new float[]{x0, y1, z1},
                0f, 0f, 1f, 1f, color, light, 0f, 1f, 0f);
        quad(buffer, pose, new float[]{x1, y0, z0}, new float[]{x0, y0, z0}, new float[]{x0, y1, z0}, new float[]{x1, y1, z0},
                0f, 0f, 1f, 1f, color, light, 0f, 0f, -1f);
        quad(buffer, pose, new float[]{x0, y0, z1}, new float[]{x1, y0, z1}, new float[]{x1, y1, z1}, new float[]{x0, y1, z1},
                0f, 0f, 1f, 1f, color, light, 0f, 0f, 1f);
        quad(buffer, pose, new float[]{x0, y0, z0}, new float[]{x0, y0, z1}, new float[]{x0, y1, z1}, new float[]{x0, y1, z0},
                0f, 0f, 1f, 1f, color, light, -1f, 0f, 0f);
        quad(buffer, pose, new float[]{x1, y0, z1}, new float[]{x1, y0, z0}, new float[]{x1, y1, z0}, new float[]{x1, y1, z1},
                0f, 0f, 1f, 1f, color, light, 1f, 0f, 0f);
    }

    /**
     * A single-colour truncated-cone band around the y axis, emitted twice
     * with identical geometry.
     */
    public static void ring(VertexConsumer buffer, PoseStack.Pose pose, int segments,
                            float y0, float r0, float y1, float r1,
                            float angleOffset, float v0, float v1,
                            int color, int light) {
        band(buffer, pose, segments, 0, 0, y0, r0, 0, 0, y1, r1, angleOffset, angleOffset, 1f, v0, v1,
                color, color, light);
        band(buffer, pose, segments, 0, 0, y0, r0, 0, 0, y1, r1, angleOffset, angleOffset, 1f, v0, v1,
                color, color, light);
    }

    /**
     * A circular band between two rings, {@code segments} quads around. The
     * lower and upper edges may have their own centre and rotation
     * ({@code angle0}/{@code angle1} per edge). {@code uRepeat} is how many
     * times u wraps around the band.
     */
    public static void band(VertexConsumer buffer, PoseStack.Pose pose, int segments,
                            float cx0, float cz0, float y0, float r0,
                            float cx1, float cz1, float y1, float r1,
                            float angle0, float angle1, float uRepeat, float v0, float v1,
                            int color0, int color1, int light) {
        // With segments ≤ 0 the band emits nothing; 8 segments give 45° steps.
        double step = Math.PI * 2 / segments;
        for (int i = 0; i < segments; i++) {
            float ca0 = (float) Math.cos(angle0 + i * step);
            float sa0 = (float) Math.sin(angle0 + i * step);
            float cb0 = (float) Math.cos(angle0 + (i + 1) * step);
            float sb0 = (float) Math.sin(angle0 + (i + 1) * step);
            float ca1 = (float) Math.cos(angle1 + i * step);
            float sa1 = (float) Math.sin(angle1 + i * step);
            float cb1 = (float) Math.cos(angle1 + (i + 1) * step);
            float sb1 = (float) Math.sin(angle1 + (i + 1) * step);
            // u spans 0..uRepeat around the band; with uRepeat 2 the texture wraps twice.
            float u0 = (float) i / segments * uRepeat;
            float u1 = (float) (i + 1) / segments * uRepeat;
            // Corners a-b on the lower edge, c-d on the upper edge.
            float ax = cx0 + ca0 * r0, az = cz0 + sa0 * r0;
            float bx = cx0 + cb0 * r0, bz = cz0 + sb0 * r0;
            float cx = cx1 + cb1 * r1, cz = cz1 + sb1 * r1;
            float dx = cx1 + ca1 * r1, dz = cz1 + sa1 * r1;
            // Lighting uses a horizontal normal from the lower edge's mid-direction. Slope and the
            // upper edge's offset do not affect it.
            float nx = (ca0 + cb0) * 0.5f, nz = (sa0 + sb0) * 0.5f;
            // The lower edge gets color0 and v1 and the upper edge gets color1 and v0, giving a
            // colour gradient along the band.
            vertex(buffer, pose, ax, y0, az, u0, v1, color0, light, nx, 0f, nz);
            vertex(buffer, pose, bx, y0, bz, u1, v1, color0, light, nx, 0f, nz);
            vertex(buffer, pose, cx, y1, cz, u1, v0, color1, light, nx, 0f, nz);
            vertex(buffer, pose, dx, y1, dz, u0, v0, color1, light, nx, 0f, nz);
        }
    }

    /** A flat annulus at height {@code y} with a downward (-y) normal. */
    public static void disc(VertexConsumer buffer, PoseStack.Pose pose, int segments,
                            float y, float rInner, float rOuter, float angle, float uvScale,
                            int innerColor, int outerColor, int light) {
        double step = Math.PI * 2 / segments;
        for (int i = 0; i < segments; i++) {
            float c0 = (float) Math.cos(angle + i * step);
            float s0 = (float) Math.sin(angle + i * step);
            float c1 = (float) Math.cos(angle + (i + 1) * step);
            float s1 = (float) Math.sin(angle + (i + 1) * step);
            float[] a = {c0 * rInner, y, s0 * rInner};
            float[] b = {c1 * rInner, y, s1 * rInner};
            float[] c = {c1 * rOuter, y, s1 * rOuter};
            float[] d = {c0 * rOuter, y, s0 * rOuter};
            // UVs come from the rotated x,z positions times uvScale, so angle moves the segment
            // seams without turning the texture. The inner and outer colours give a radial
            // gradient.
            vertex(buffer, pose, a[0], a[1], a[2], a[0] * uvScale, a[2] * uvScale, innerColor, light, 0f, -1f, 0f);
            vertex(buffer, pose, d[0], d[1], d[2], d[0] * uvScale, d[2] * uvScale, outerColor, light, 0f, -1f, 0f);
            vertex(buffer, pose, c[0], c[1], c[2], c[0] * uvScale, c[2] * uvScale, outerColor, light, 0f, -1f, 0f);
            vertex(buffer, pose, b[0], b[1], b[2], b[0] * uvScale, b[2] * uvScale, innerColor, light, 0f, -1f, 0f);
        }
    }

    /**
     * Linear blend between two ARGB colors; {@code t} is clamped to
     * {@code [0,1]}.
     */
    public static int lerp(float t, int a, int b) {
        // Clamping keeps every channel between its endpoints. Channels truncate toward zero: alpha
        // 255 to 235 at t=0.5 gives 245.
        t = Math.max(0f, Math.min(1f, t));
        return ARGB.color(
                (int) (ARGB.alpha(a) + (ARGB.alpha(b) - ARGB.alpha(a)) * t),
                (int) (ARGB.red(a) + (ARGB.red(b) - ARGB.red(a)) * t),
                (int) (ARGB.green(a) + (ARGB.green(b) - ARGB.green(a)) * t),
                (int) (ARGB.blue(a) + (ARGB.blue(b) - ARGB.blue(a)) * t));
    }

    /** Scales a color's alpha by {@code factor}, clamped to {@code [0,255]}. */
    public static int fade(int color, float factor) {
        // Example: alpha 200 × 0.7 = 140; factors above 1 saturate at 255.
        return ARGB.color(Math.max(0, Math.min(255, (int) (ARGB.alpha(color) * factor))),
                ARGB.red(color), ARGB.green(color), ARGB.blue(color));
    }

    /** Scales a color's RGB by {@code factor}, capped at 255 (alpha untouched). */
    public static int shade(int color, float factor) {
        // Example: red 200 × 1.5 = 300 is capped to 255.
        return ARGB.color(ARGB.alpha(color),
                Math.min(255, (int) (ARGB.red(color) * factor)),
                Math.min(255, (int) (ARGB.green(color) * factor)),
                Math.min(255, (int) (ARGB.blue(color) * factor)));
    }

    /** Cheap deterministic wobble from three summed sines. */
    public static float wave(float x, float y) {
        // Amplitudes 0.5 + 0.3 + 0.2 sum to 1, so the output stays within [-1,1]. The same inputs
        // always give the same value, so the wobble doesn't flicker between frames.
        return (float) (Math.sin(x * 1.7 + y * 0.9) * 0.5
                + Math.sin(x * 0.63 - y * 1.31 + 1.7) * 0.3
                + Math.sin(x * 2.9 + y * 2.3 + 4.1) * 0.2);
    }
}
