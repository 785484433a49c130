/*
 * Draws a quadcopter-shaped drone from textured boxes, turned to the entity's interpolated yaw.
 * extractRenderState stores that yaw. submit pushes a yaw-rotated pose and submits the body and
 * arms as one geometry batch. It then submits four blade batches, each in its own pushed pose
 * translated to an arm tip and spun by age, and pops before calling the base submit.
 */
package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.entity.RadarDroneEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

/**
 * The radar drone drawn as a small quadcopter (central body, four arms, four
 * spinning props) built from procedural boxes and turned to its yaw.
 */
public class RadarDroneRenderer extends EntityRenderer<RadarDroneEntity, RadarDroneRenderer.State> {
    private static final Identifier TEXTURE = Front.id("textures/entity/radar_drone.png");
    private static final RenderType TYPE = RenderTypes.entityCutout(TEXTURE);

    public RadarDroneRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.3f;
    }

    public static class State extends EntityRenderState {
        float yaw;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(RadarDroneEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Interpolated with partialTicks so the turn stays smooth between ticks.
        state.yaw = entity.getYRot(partialTicks);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // Face the direction of travel.
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.yaw));

        // Sampled light, shared by the body, the arms and all four blades.
        int light = state.lightCoords;
        // 60 degrees per tick, so one full turn every 6 ticks.
        float rotor = state.ageInTicks * 60f;
        collector.submitCustomGeometry(poseStack, TYPE, (pose, buffer) -> {
            int hull = 0xFFB8BCC4;
            int dark = 0xFF606870;
            // Central body with a smaller module underneath.
            Quads.box(buffer, pose, -0.25f, 0.15f, -0.25f, 0.25f, 0.35f, 0.25f, hull, light);
            Quads.box(buffer, pose, -0.10f, 0.05f, -0.10f, 0.10f, 0.15f, 0.10f, 0xFF404850, light);
            // Four arms reaching out to the props.
            for (int i = 0; i < 4; i++) {
                // The bits of i pick the quadrant: 0 gives (+,+), 1 gives (−,+), 2 gives (+,−) and
                // 3 gives (−,−).
                float sx = (i & 1) == 0 ? 1f : -1f;
                float sz = (i & 2) == 0 ? 1f : -1f;
                // min and max put the lower corner first whatever the sign: for sx = −1 the x
                // range is −0.42 to −0.20. z is padded by 0.02 on each side.
                Quads.box(buffer, pose, Math.min(0.20f * sx, 0.42f * sx), 0.30f, Math.min(0.20f * sz, 0.42f * sz) - 0.02f,
                        Math.max(0.20f * sx, 0.42f * sx), 0.34f, Math.max(0.20f * sz, 0.42f * sz) + 0.02f, dark, light);
            }
        });

        // Spinning props at the four arm ends — each a single blade.
        for (int i = 0; i < 4; i++) {
            float sx = (i & 1) == 0 ? 0.4f : -0.4f;
            float sz = (i & 2) == 0 ? 0.4f : -0.4f;
            // Each blade gets its own pushed pose so its translate and rotate do not carry into
            // the next blade or the outer frame.
            poseStack.pushPose();
            // A height of 0.37 puts the blade just above the arm tops at 0.34.
            poseStack.translate(sx, 0.37f, sz);
            // Adding i × 45° staggers the four blades so they never line up.
            poseStack.mulPose(Axis.YP.rotationDegrees(rotor + i * 45f));
            collector.submitCustomGeometry(poseStack, TYPE, (pose, buffer) ->
                    Quads.box(buffer, pose, -0.16f, 0f, -0.025f, 0.16f, 0.01f, 0.025f, 0xFF202020, light));
            poseStack.popPose();
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
