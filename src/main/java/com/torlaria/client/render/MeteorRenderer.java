/*
 * Draws a falling meteor in three layers each frame: a molten core of nested spinning spheres, a
 * tapering stack of flame rings, and a wider smoke tube further back. extractRenderState copies
 * the entity's size and flight direction into State. submit builds all geometry in a frame rotated
 * so local +Y runs opposite the flight direction, and scales every length and radius by size. The
 * fire uses a fixed light value while the smoke uses the sampled light, and the config detail
 * setting scales segment and ring counts.
 */
package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.entity.MeteorEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * The meteor as a magma comet: a small molten core wrapped in billowing fire
 * and a long rolling smoke trail, both built as procedural spheres plus
 * flame-tapered noisy bands along the flight line.
 */
public class MeteorRenderer extends EntityRenderer<MeteorEntity, MeteorRenderer.State> {
    private static final Identifier FIRE_TEXTURE = Front.id("textures/entity/meteor_fire.png");
    private static final Identifier SMOKE_TEXTURE = Front.id("textures/entity/fire_whirl_smoke.png");
    private static final RenderType FIRE = RenderTypes.entityTranslucentEmissive(FIRE_TEXTURE);
    private static final RenderType SMOKE = RenderTypes.entityTranslucent(SMOKE_TEXTURE);

    /**
     * Colours are built alpha first. flame() blends through these stops, and GONE's zero alpha
     * makes the far edge of the last flame ring fully transparent.
     */
    private static final int CORE = ARGB.color(255, 255, 250, 225);
    private static final int YELLOW = ARGB.color(235, 255, 215, 90);
    private static final int ORANGE = ARGB.color(200, 255, 130, 30);
    private static final int RED = ARGB.color(120, 200, 40, 15);
    private static final int GONE = ARGB.color(0, 150, 20, 10);

    public MeteorRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    public static class State extends EntityRenderState {
        float size;
        /**
         * Flight direction, stored as floats; submit negates it to aim the trail behind the head.
         */
        float dx;
        float dy;
        float dz;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MeteorEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.size = entity.size();
        Vec3 dir = entity.direction();
        state.dx = (float) dir.x;
        state.dy = (float) dir.y;
        state.dz = (float) dir.z;
    }

    @Override
    protected AABB getBoundingBoxForCulling(MeteorEntity entity) {
        // The flame trail streams well behind the head while falling.
        double reach = 60.0 + entity.size() * 10.0;
        // Example: size 2 inflates the box by 80 blocks each way, while the smoke tail for that
        // size ends 0.3 × 28 + 61.6 = 70 units behind the head.
        return entity.getBoundingBox().inflate(reach);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        float detail = FrontConfig.CLIENT.phenomenonDetail.get().floatValue();
        // Detail 1.0 gives 16 segments; any detail below 0.5 is held at the floor of 8.
        int segments = Math.max(8, (int) (16 * detail));
        float time = state.ageInTicks;
        // For size 2: head radius 1.16, flame 28 long and smoke 61.6 long.
        float head = 0.8f + state.size * 0.18f;
        float flameLength = 18f + state.size * 5f;
        float smokeLength = flameLength * 2.2f;

        // Render in a frame whose local +Y points against the flight direction,
        // so the flame streams out behind the meteor.
        poseStack.pushPose();
        // rotationTo maps local +Y onto the negated direction, so every y offset below measures
        // distance back along the trail.
        poseStack.mulPose(new Quaternionf().rotationTo(0f, 1f, 0f, -state.dx, -state.dy, -state.dz));

        collector.submitCustomGeometry(poseStack, FIRE, (pose, buffer) -> {
            // Molten core: concentric spheres, hottest at the centre.
            sphere(buffer, pose, head, segments, time * 0.3f, CORE);
            // The outer shells use ORANGE at 70% and 30% alpha (140 and 60) and spin at different
            // rates and directions, so the layers slide over each other.
            sphere(buffer, pose, head * 1.6f, segments, -time * 0.2f, Quads.fade(ORANGE, 0.7f));
            sphere(buffer, pose, head * 2.5f, segments, time * 0.1f, Quads.fade(ORANGE, 0.3f));

            // Stacked rolling fire rings tapering up the trail.
            int rings = Math.max(8, (int) (14 * detail));
            // Each ring's radius depends only on its t, so ring i's upper edge and ring i+1's
            // lower edge get the same radius and the stack has no gaps. wave stays within ±1, so
            // the wobble is at most ±12%, and the taper leaves 15% of head × 1.3 at the tail.
            for (int i = 0; i < rings; i++) {
                float t0 = (float) i / rings;
                float t1 = (float) (i + 1) / rings;
                float r0 = head * 1.3f * (1f - t0 * 0.85f) * (1f + 0.12f * Quads.wave(time * 0.4f, t0 * 7f));
                float r1 = head * 1.3f * (1f - t1 * 0.85f) * (1f + 0.12f * Quads.wave(time * 0.4f, t1 * 7f));
                // The upper edge is turned 0.3 rad past the lower, which twists each ring. v
                // shifts with time so the texture scrolls along the trail, and the fixed light
                // value keeps the flame's brightness independent of the surroundings.
                Quads.band(buffer, pose, segments, 0f, 0f, t0 * flameLength, r0,
                        0f, 0f, t1 * flameLength, r1,
                        time * 0.5f, time * 0.5f + 0.3f, 2f, t0 * 2f - time * 0.2f, t1 * 2f - time * 0.2f,
                        flame(t0), flame(t1), 15728880);
            }
        });

        // Read outside the lambda so the smoke takes the meteor's sampled light, unlike the fire.
        int light = state.lightCoords;
        collector.submitCustomGeometry(poseStack, SMOKE, (pose, buffer) -> {
            // Rolling smoke widening along the trail, fading in and then out.
            int rings = Math.max(6, (int) (10 * detail));
            for (int i = 0; i < rings; i++) {
                float t0 = (float) i / rings;
                float t1 = (float) (i + 1) / rings;
                // Smoke radius widens from 1.2 to 3.7 times the head radius, and the tube starts
                // at 30% of the flame length so it overlaps the flame's tail.
                float r0 = head * (1.2f + 2.5f * t0);
                float r1 = head * (1.2f + 2.5f * t1);
                // Alpha ramps in over the first sixth of the trail, then falls linearly to 0 at
                // the tip. With 10 rings, t = 0.1 gives 170 × 0.9 × 0.6 = 91.8, truncated to 91,
                // and t = 0 gives 0, so the smoke fades in where it meets the flame.
                int c0 = ARGB.color((int) (170 * (1f - t0) * Math.min(1f, t0 * 6f)), 52, 48, 46);
                int c1 = ARGB.color((int) (170 * (1f - t1) * Math.min(1f, t1 * 6f)), 52, 48, 46);
                Quads.band(buffer, pose, segments, 0f, 0f, flameLength * 0.3f + t0 * smokeLength, r0,
                        0f, 0f, flameLength * 0.3f + t1 * smokeLength, r1,
                        time * 0.05f, time * 0.05f + 0.2f, 2f, t0 - time * 0.02f, t1 - time * 0.02f,
                        c0, c1, light);
            }
        });
        // Popped before super.submit, so the base renderer's output is not in the rotated frame.
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    /** Flame colour ramp along the trail: white core → yellow → orange → red → gone. */
    private static int flame(float t) {
        if (t < 0.15f) {
            return Quads.lerp(t / 0.15f, CORE, YELLOW);
        }
        if (t < 0.45f) {
            // Example: t = 0.3 blends YELLOW and ORANGE at 0.5, giving alpha 217, red 255, green
            // 172 and blue 60.
            return Quads.lerp((t - 0.15f) / 0.3f, YELLOW, ORANGE);
        }
        if (t < 0.75f) {
            return Quads.lerp((t - 0.45f) / 0.3f, ORANGE, RED);
        }
        // lerp clamps its factor, so any t past 1 stays at GONE.
        return Quads.lerp((t - 0.75f) / 0.25f, RED, GONE);
    }

    /** A UV sphere as stacked latitude bands, rotated about its axis by {@code spin}. */
    private static void sphere(VertexConsumer buffer, PoseStack.Pose pose, float radius, int segments, float spin, int color) {
        // Bands step the polar angle from 0 to π, so the first and last bands shrink to a point at
        // the poles; 16 segments give 8 bands. Both edges share spin, so the sphere turns without
        // twisting.
        int bands = Math.max(4, segments / 2);
        for (int i = 0; i < bands; i++) {
            double a0 = Math.PI * i / bands;
            double a1 = Math.PI * (i + 1) / bands;
            float y0 = (float) Math.cos(a0) * radius;
            float y1 = (float) Math.cos(a1) * radius;
            float r0 = (float) Math.sin(a0) * radius;
            float r1 = (float) Math.sin(a1) * radius;
            Quads.band(buffer, pose, segments, 0f, 0f, y0, r0, 0f, 0f, y1, r1,
                    spin, spin, 1f, (float) i / bands, (float) (i + 1) / bands, color, color, 15728880);
        }
    }
}
