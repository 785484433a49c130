/*
 * Draws a rain curtain as two crossed vertical quads, 60 blocks tall, each emitted front and back
 * with a tiled, scrolling texture. extractRenderState turns the entity's width, fade and intensity
 * into a width, an alpha factor and a yaw. submit draws nothing when that alpha is near zero.
 * Otherwise it rotates to the yaw and emits all four quads in one batch.
 */
package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.entity.RainCurtainEntity;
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
import net.minecraft.util.ARGB;
import net.minecraft.world.phys.AABB;

/**
 * The rain curtain as two translucent vertical planes at right angles forming
 * a '+' of scrolling rain texture.
 */
public class RainCurtainRenderer extends EntityRenderer<RainCurtainEntity, RainCurtainRenderer.State> {
    private static final Identifier TEXTURE = Front.id("textures/entity/rain_curtain.png");
    private static final RenderType TYPE = RenderTypes.entityTranslucent(TEXTURE);

    /**
     * Height of both planes, also used as the vertical culling margin.
     */
    private static final float HEIGHT = 60f;

    public RainCurtainRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public static class State extends EntityRenderState {
        float width;
        float alpha;
        float yaw;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(RainCurtainEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.width = entity.curtainWidth();
        // Example: fade 1 with intensity 1 gives a factor of about 0.8; fade 1 with intensity 0
        // gives 0.35, so a fully faded-in curtain is never below that.
        state.alpha = entity.fade(partialTicks) * (0.35f + entity.intensity() * 0.45f);
        // Yaw is read without partialTicks, unlike the fade.
        state.yaw = entity.getYRot();
    }

    @Override
    protected AABB getBoundingBoxForCulling(RainCurtainEntity entity) {
        // The curtain is tall and wide around the anchor.
        return entity.getBoundingBox().inflate(entity.curtainWidth(), HEIGHT, entity.curtainWidth());
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Returns before pushPose, so the pose stack is left unchanged.
        if (state.alpha <= 0.01f) {
            return;
        }
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.yaw));
        float half = state.width * 0.5f;
        // The modulo keeps the offset between 0 and 1, restarting every 1 / 0.06 ≈ 16.7 ticks.
        float scroll = state.ageInTicks * 0.06f % 1f;
        int color = ARGB.color((int) (255 * state.alpha), 190, 200, 214);
        int light = state.lightCoords;

        // Two perpendicular vertical planes — a cross of water curtains. The
        // v range tiles the sheet texture several times up the height.
        float vRepeat = 7.5f;
        // Both directions tile once per 8 blocks: 60 / 7.5 = 8 vertically, and a 16-block-wide
        // curtain gets u from 0 to 2.
        float uRepeat = state.width / 8f;
        collector.submitCustomGeometry(poseStack, TYPE, (pose, buffer) -> {
            for (int plane = 0; plane < 2; plane++) {
                float dx = plane == 0 ? half : 0f;
                float dz = plane == 0 ? 0f : half;
                float[] a = {-dx, 0f, -dz};
                float[] b = {dx, 0f, dz};
                float[] c = {dx, HEIGHT, dz};
                float[] d = {-dx, HEIGHT, -dz};
                // Plane 0 spans x and faces +z; plane 1 spans z and faces −x.
                float nx = plane == 0 ? 0f : -1f;
                float nz = plane == 0 ? 1f : 0f;
                // In quad, the bottom corners a and b take v = scroll + 7.5 and the top corners
                // take scroll. The back-face call below reverses both the corner order and the
                // normal.
                Quads.quad(buffer, pose, a, b, c, d, 0f, scroll, uRepeat, scroll + vRepeat, color, light, nx, 0f, nz);
                // Back face too, so the curtain reads from either side.
                Quads.quad(buffer, pose, b, a, d, c, 0f, scroll, uRepeat, scroll + vRepeat, color, light, -nx, 0f, -nz);
            }
        });
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }
}
