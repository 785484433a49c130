/*
 * Draws a lava bomb as two concentric spheres that tumble together. One is a full-bright emissive
 * core and the other a slightly larger translucent crust that takes the world light. Size and age
 * come through the render state: size sets the radius, and age drives the Y and X rotations. Both
 * spheres come from one sphere helper, each in its own custom-geometry submission under the same
 * pose.
 */
package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.entity.LavaBombEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/**
 * A volcanic bomb: a bright, full-bright molten core with a translucent crust sphere drawn
 * slightly larger around it, both tumbling as it flies.
 */
public class LavaBombRenderer extends EntityRenderer<LavaBombEntity, LavaBombRenderer.State> {
    private static final Identifier CORE_TEXTURE = Front.id("textures/entity/meteor_fire.png");
    private static final Identifier CRUST_TEXTURE = Front.id("textures/entity/lava_bomb_crust.png");
    /**
     * The emissive type lets the core glow regardless of surrounding light.
     */
    private static final RenderType CORE = RenderTypes.entityTranslucentEmissive(CORE_TEXTURE);
    private static final RenderType CRUST = RenderTypes.entityTranslucent(CRUST_TEXTURE);

    public LavaBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    public static class State extends EntityRenderState {
        float size;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(LavaBombEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.size = entity.size();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState camera) {
        // Size 0 gives a radius of 0.35; size 1 gives 0.65.
        float radius = 0.35f + state.size * 0.30f;
        float age = state.ageInTicks;
        poseStack.pushPose();
        // Raising the centre by the radius puts the bottom near the entity origin. The crust, at
        // 1.1r, dips slightly below it.
        poseStack.translate(0, radius, 0);
        poseStack.mulPose(Axis.YP.rotationDegrees(age * 17f));
        poseStack.mulPose(Axis.XP.rotationDegrees(age * 11f));
        int molten = ARGB.color(255, 255, 170, 60);
        // The core is drawn at 1.05r with full-bright light, tinted molten orange.
        nodeCollector.submitCustomGeometry(poseStack, CORE,
                (pose, buffer) -> sphere(buffer, pose, radius * 1.05f, 10, molten, 0x00F000F0));
        // The crust wraps the core slightly larger and takes the world light.
        int light = state.lightCoords;
        // White vertex colour leaves the crust texture's own colours and alpha to show. The crust
        // sits at 1.1r, outside the core.
        nodeCollector.submitCustomGeometry(poseStack, CRUST,
                (pose, buffer) -> sphere(buffer, pose, radius * 1.1f, 10, 0xFFFFFFFF, light));
        poseStack.popPose();
        super.submit(state, poseStack, nodeCollector, camera);
    }

    /** UV sphere built from latitude bands. */
    private static void sphere(VertexConsumer buffer, PoseStack.Pose pose, float radius, int segments,
                               int color, int light) {
        // With 10 segments this gives 5 bands of 36° each. An odd count rounds the bands down.
        int bands = segments / 2;
        for (int i = 0; i < bands; i++) {
            // Theta runs from 0 at the top pole to π at the bottom pole.
            double theta0 = Math.PI * i / bands;
            double theta1 = Math.PI * (i + 1) / bands;
            // y is cos and the ring radius is sin. At theta 0 this gives y = radius and ring
            // radius 0, which is the pole.
            float y0 = (float) Math.cos(theta0) * radius, r0 = (float) Math.sin(theta0) * radius;
            float y1 = (float) Math.cos(theta1) * radius, r1 = (float) Math.sin(theta1) * radius;
            // Passes the band's upper and lower rings with v running from i/bands to (i+1)/bands,
            // so the texture's v spans the sphere from top to bottom.
            Quads.band(buffer, pose, segments, 0, 0, y0, r0, 0, 0, y1, r1, 0, 0, 1,
                    (float) i / bands, (float) (i + 1) / bands, color, color, light);
        }
    }
}
