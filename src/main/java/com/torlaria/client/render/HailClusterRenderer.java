/*
 * Draws a falling hail clump as three overlapping translucent boxes. The entity's size and age are
 * copied into the render state, and submit turns them into a radius and a two-axis spin. The
 * geometry goes into one custom-geometry submission inside a pushed pose.
 */
package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.entity.HailClusterEntity;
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

/** A clump of hail: three overlapping icy boxes that tumble as it falls. The spin is
 *  driven by the entity's age in ticks. */
public class HailClusterRenderer extends EntityRenderer<HailClusterEntity, HailClusterRenderer.State> {
    private static final Identifier TEXTURE = Front.id("textures/entity/hail_cluster.png");
    private static final RenderType TYPE = RenderTypes.entityTranslucent(TEXTURE);

    public HailClusterRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public static class State extends EntityRenderState {
        float size;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HailClusterEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Submit sees only the state, so the size must be copied here every frame.
        state.size = entity.size();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState camera) {
        poseStack.pushPose();
        // Lifts the spin centre 0.15 blocks above the entity origin so the clump tumbles around
        // its own middle.
        poseStack.translate(0, 0.15f, 0);
        // Two different rates on Y and X; at 20 ticks that is 460° and 340°, so the tumble does
        // not look like a plain spin.
        poseStack.mulPose(Axis.YP.rotationDegrees(state.ageInTicks * 23f));
        poseStack.mulPose(Axis.XP.rotationDegrees(state.ageInTicks * 17f));
        // Size 0 gives a radius of 0.07; size 2 gives 0.17.
        float radius = 0.07f + state.size * 0.05f;
        int light = state.lightCoords;
        nodeCollector.submitCustomGeometry(poseStack, TYPE, (pose, buffer) -> {
            Quads.box(buffer, pose, -radius, -radius, -radius, radius, radius, radius, 0xE0FFFFFF, light);
            // Spans x from 0.6r to 1.8r, so it juts out past the central cube on the +x side.
            Quads.box(buffer, pose, radius * 0.6f, -radius * 0.3f, -radius * 0.2f, radius * 1.8f, radius * 0.9f, radius, 0xD0F0FAFF, light);
            // Spans x from -1.6r to -0.5r, which balances the second box on the -x side.
            Quads.box(buffer, pose, -radius * 1.6f, radius * 0.2f, -radius * 0.8f, -radius * 0.5f, radius * 1.3f, radius * 0.3f, 0xD0E8F6FF, light);
        });
        // Popped before the base submit so whatever it draws is not spun.
        poseStack.popPose();
        super.submit(state, poseStack, nodeCollector, camera);
    }
}
