package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.entity.AvalancheEntity;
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
import net.minecraft.world.phys.AABB;

/**
 * The on-ground body of a slide: a pale avalanche wall rolling along its heading. The wall is a
 * billowing mass — layered curtains rippling along its width and height — with shadowed curtains
 * trailing behind the front face. Its height grows with the slide's width and speed.
 */
public class AvalancheRenderer extends EntityRenderer<AvalancheEntity, AvalancheRenderer.State> {

    private static final Identifier TEXTURE = Front.id("textures/environment/storm_cloud.png");
    private static final RenderType TYPE = RenderTypes.entityTranslucent(TEXTURE);
    private static final int FRONT = ARGB.color(235, 246, 249, 252);
    private static final int SHADOW = ARGB.color(220, 196, 206, 220);

    public AvalancheRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The slide draws no ground shadow.
        this.shadowRadius = 0.0F;
    }

    public static class State extends EntityRenderState {
        float width;
        float heading;
        float speed;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(AvalancheEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.width = entity.slideWidth();
        state.heading = entity.heading();
        state.speed = entity.slideSpeed();
    }

    @Override
    protected AABB getBoundingBoxForCulling(AvalancheEntity entity) {
        // The box is widened by the slide width plus 24 and raised by 24. The wall, its trailing
        // curtains and its height reach past the entity box, and a tighter box would cull them
        // while still in view.
        double reach = entity.slideWidth() + 24.0;
        return entity.getBoundingBox().inflate(reach, 4.0, reach).expandTowards(0.0, 24.0, 0.0);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        float detail = FrontConfig.CLIENT.phenomenonDetail.get().floatValue();
        // There are at least 8 columns and 4 rows at any detail. For example, width 20 at detail 1
        // gives 16 columns and 8 rows.
        int columns = Math.max(8, (int) (state.width * 0.8F * detail));
        int rows = Math.max(4, (int) (8.0F * detail));
        // For example, width 20 and speed 0.5 give a height of 4 + 7 + 4 = 15.
        float height = 4.0F + state.width * 0.35F + state.speed * 8.0F;
        float time = state.ageInTicks;
        int light = state.lightCoords;

        poseStack.pushPose();
        // The wall's local x runs across the slide and its local z runs along the heading.
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.heading));
        // Curtains are submitted farthest back first: z = -18, then -8, then the front face at 0.
        collector.submitCustomGeometry(poseStack, TYPE, (pose, buffer) -> {
            // Shadowed curtains behind the front face, wider and lower.
            wall(buffer, pose, state.width * 1.10F, height * 0.55F, -18.0F, SHADOW, 0.80F,
                    columns, rows, time, 3.0F, light);
            wall(buffer, pose, state.width * 1.05F, height * 0.80F, -8.0F, SHADOW, 0.90F,
                    columns, rows, time, 1.5F, light);
            // The front face at full height.
            wall(buffer, pose, state.width, height, 0.0F, FRONT, 1.0F, columns, rows, time, 0.0F, light);
        });
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    /**
     * One billowing mass as a grid of cells, each corner displaced by {@link #point}. Colour holds
     * across the centre columns, fades to the edges and thins toward the top.
     */
    private static void wall(VertexConsumer buffer, PoseStack.Pose pose,
                             float width, float height, float back, int colour, float alpha,
                             int columns, int rows, float time, float seed, int light) {
        for (int c = 0; c < columns; c++) {
            // a0 and a1 run from -0.5 to 0.5, centring the wall on the entity.
            float a0 = (float) c / columns - 0.5F;
            float a1 = (float) (c + 1) / columns - 0.5F;
            for (int r = 0; r < rows; r++) {
                float t0 = (float) r / rows;
                float t1 = (float) (r + 1) / rows;
                float[] p00 = point(a0, t0, width, height, back, time, seed);
                float[] p10 = point(a1, t0, width, height, back, time, seed);
                float[] p11 = point(a1, t1, width, height, back, time, seed);
                float[] p01 = point(a0, t1, width, height, back, time, seed);
                // Each vertex alpha is the taper toward the edges times a vertical fade down to
                // 30% at the top row.
                int c0 = Quads.fade(colour, alpha * edge(a0) * (1.0F - t0 * 0.7F));
                int c1 = Quads.fade(colour, alpha * edge(a1) * (1.0F - t0 * 0.7F));
                int c2 = Quads.fade(colour, alpha * edge(a1) * (1.0F - t1 * 0.7F));
                int c3 = Quads.fade(colour, alpha * edge(a0) * (1.0F - t1 * 0.7F));
                // Subtracting time scrolls the texture along the height.
                float v0 = t0 - time * 0.02F;
                float v1 = t1 - time * 0.02F;
                // u = a × width / 16, so the texture repeats every 16 blocks across the wall
                // whatever its width.
                Quads.vertex(buffer, pose, p00[0], p00[1], p00[2], a0 * width / 16.0F, v0, c0, light, 0.0F, 0.3F, 1.0F);
                Quads.vertex(buffer, pose, p10[0], p10[1], p10[2], a1 * width / 16.0F, v0, c1, light, 0.0F, 0.3F, 1.0F);
                Quads.vertex(buffer, pose, p11[0], p11[1], p11[2], a1 * width / 16.0F, v1, c2, light, 0.0F, 0.3F, 1.0F);
                Quads.vertex(buffer, pose, p01[0], p01[1], p01[2], a0 * width / 16.0F, v1, c3, light, 0.0F, 0.3F, 1.0F);
            }
        }
    }

    private static float[] point(float across, float up, float width, float height,
                                 float back, float time, float seed) {
        // A rippling billow across the face, scrolling upward with time.
        float billow = Quads.wave(across * 7.0F + seed, up * 3.0F - time * 0.08F) * 1.4F;
        // The face bulges out at mid-height and curls back toward the top.
        float roll = (float) Math.sin(up * Math.PI) * 2.5F - up * up * 4.0F;
        // Height: full at the centre, tapering at the edges, with a rippling crest line.
        float h = height * (0.75F + 0.25F * Quads.wave(across * 5.0F + seed, time * 0.02F)) * edge(across);
        // The roll is 0 at the base, 1.5 at mid-height and -4 at the top, so the crest curls back
        // behind the base.
        return new float[] { across * width, up * h, back + billow + roll };
    }

    /** Taper factor toward the wall's lateral edges. */
    private static float edge(float across) {
        // The factor is 1 while |across| ≤ 0.35 and falls linearly to 0 at the ends. For example,
        // across 0.425 gives 0.5.
        return Math.max(0.0F, Math.min(1.0F, (0.5F - Math.abs(across)) / 0.15F));
    }
}
