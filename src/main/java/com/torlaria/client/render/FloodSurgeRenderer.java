package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.entity.FloodSurgeEntity;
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
 * The rolling body of a flood: a wall of water turned to the entity's yaw, with a brighter
 * crest along the top.
 */
public class FloodSurgeRenderer extends EntityRenderer<FloodSurgeEntity, FloodSurgeRenderer.State> {

    private static final Identifier TEXTURE = Front.id("textures/entity/flood_surge.png");
    private static final RenderType TYPE = RenderTypes.entityTranslucent(TEXTURE);

    public FloodSurgeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public static class State extends EntityRenderState {
        float yaw;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(FloodSurgeEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.yaw = entity.getYRot();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        // The boxes below are laid out in the surge's own frame: x across the wall, z toward its
        // front.
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.yaw));
        // The wall crests above the entity and heaves gently as the body rolls.
        float crest = 2.2F + (float) Math.sin(state.ageInTicks * 0.3F) * 0.25F;
        int light = state.lightCoords;
        collector.submitCustomGeometry(poseStack, TYPE, (pose, buffer) -> {
            // The water body, then a brighter crest band along its top.
            Quads.box(buffer, pose, -2.5F, 0.0F, 1.0F, 2.5F, crest, 2.2F, 0xA03A6FB8, light);
            Quads.box(buffer, pose, -2.6F, crest - 0.3F, 1.8F, 2.6F, crest + 0.2F, 2.6F, 0xC0E8F2FF, light);
        });
        // The pose is popped before super.submit, so the base rendering is not rotated by the yaw.
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
