package com.torlaria.client.render;

import com.torlaria.entity.WindDebrisEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A torn-loose block in flight: the carried block state, shrunk to fit the 0.9 box and
 *  tumbling with the entity's age in ticks. */
public class WindDebrisRenderer extends EntityRenderer<WindDebrisEntity, WindDebrisRenderer.State> {

    public WindDebrisRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.3f;
    }

    public static class State extends EntityRenderState {
        BlockState block = Blocks.DIRT.defaultBlockState();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(WindDebrisEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.block = entity.getBlockState();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState camera) {
        poseStack.pushPose();
        // Centres the block half a block up so it spins about its own middle, like the hail clump.
        poseStack.translate(0, 0.45f, 0);
        // Two axes at different rates (19 and 13 degrees per tick), so the tumble never repeats on
        // one axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(state.ageInTicks * 19f));
        poseStack.mulPose(Axis.XP.rotationDegrees(state.ageInTicks * 13f));
        // 0.9 of a block matches the entity's box; the unit model is then moved to centre on the origin.
        poseStack.scale(0.9f, 0.9f, 0.9f);
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        nodeCollector.submitBlock(poseStack, state.block, state.lightCoords, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        super.submit(state, poseStack, nodeCollector, camera);
    }
}
