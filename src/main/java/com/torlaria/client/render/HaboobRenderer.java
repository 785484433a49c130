package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.entity.HaboobEntity;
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
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * A dust storm drawn as a wall of billowing dust turned to its heading. Three translucent
 * sheets stand behind one another; each sheet is a grid of columns whose height tapers
 * toward the ends and whose depth bulges with slowly drifting waves. Dark brown at the foot,
 * amber in the body, pale at the crown; a fading skirt of dust spreads out along the ground.
 */
public class HaboobRenderer extends EntityRenderer<HaboobEntity, HaboobRenderer.State> {
    private static final Identifier TEXTURE = Front.id("textures/entity/haboob.png");
    private static final RenderType TYPE = RenderTypes.entityTranslucent(TEXTURE);
    private static final int FOOT = ARGB.color(240, 104, 66, 38);
    private static final int BODY = ARGB.color(236, 170, 114, 64);
    private static final int CROWN = ARGB.color(225, 214, 168, 112);

    public HaboobRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0f;
    }

    public static class State extends EntityRenderState {
        float width, height, heading;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(HaboobEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.width = entity.wallWidth();
        state.height = entity.wallHeight();
        state.heading = entity.heading();
    }

    /**
     * Culling box grown to cover the drawn wall: its width to both sides plus margin,
     * and its height (with the taller back sheets) upward.
     */
    @Override
    protected AABB getBoundingBoxForCulling(HaboobEntity entity) {
        // The back sheet is 1.05 wide, so it reaches 0.525 of the width to each side; 0.6 plus 40
        // also covers bulge, end pull-back and skirt reach. Width 100 gives a flank of 100. The
        // 1.3 height covers the back sheet drawn at 1.25 height.
        double flank = entity.wallWidth() * 0.6 + 40;
        return entity.getBoundingBox()
                .inflate(flank, 8, flank)
                .expandTowards(0, entity.wallHeight() * 1.3, 0);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector,
                       CameraRenderState camera) {
        float detail = FrontConfig.CLIENT.phenomenonDetail.get().floatValue();
        // Column count follows the wall width, one column per 6 units scaled by detail, then
        // clamped to 16..96. For example, width 300 at detail 1 gives 50 columns, and width 60
        // gives 10, which is raised to 16.
        int columns = Math.max(16, Math.min(96, (int) (state.width / 6f * detail)));
        // Rows never drop below 6. Detail 1 gives 12 rows, and detail 0.25 gives 3, which is
        // raised to 6.
        int rows = Math.max(6, (int) (12f * detail));
        float age = state.ageInTicks;
        int light = state.lightCoords;
        poseStack.pushPose();
        // facing along the heading: columns spread on x (the heading's cross direction)
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.heading));
        nodeCollector.submitCustomGeometry(poseStack, TYPE, (pose, buffer) -> {
            // Sheets are emitted from back (depth -34) to front (depth 0), then the skirt. The
            // back ones are taller and fainter, and their phase differs so their billows do not
            // line up with the front sheet.
            sheet(buffer, pose, state.width * 1.05f, state.height * 1.25f, -34f, 0.60f, 0.75f, columns, rows, age, 2f, light);
            sheet(buffer, pose, state.width, state.height * 1.12f, -16f, 0.78f, 0.85f, columns, rows, age, 1f, light);
            sheet(buffer, pose, state.width, state.height, 0f, 1f, 1f, columns, rows, age, 0f, light);
            skirt(buffer, pose, state.width, columns, age, light);
        });
        poseStack.popPose();
        super.submit(state, poseStack, nodeCollector, camera);
    }

    /**
     * Depth bulge at a point of the wall: billows drifting along x, ripples up the wall,
     * a swell that peaks around mid-height and dies at crown and foot, and a pull-back
     * near the top.
     */
    private static float bulge(float x, float y01, float age, float phase) {
        float billow = Quads.wave(x * 0.035f + phase * 3.1f, y01 * 3.2f - age * 0.006f) * 7.0f
                + Quads.wave(x * 0.09f - phase, y01 * 7.0f - age * 0.011f) * 2.5f;
        // Swell peaks near y01 0.45 (sin of about pi/2, giving 9) and is zero from y01 of about
        // 0.91 upward, because the argument is capped at pi.
        float swell = (float) Math.sin(Math.PI * Math.min(1f, y01 * 1.1f)) * 9.0f;
        // Fourth power keeps this small low on the wall: -0.5 at half height, -8 at the crown.
        float flatten = -(float) Math.pow(y01, 4) * 8f;
        return billow + swell + flatten;
    }

    /**
     * One sheet of dust. u runs along the width and v up the height, and v scrolls with
     * time. Columns taper in height, depth and alpha toward the ends so the sheet has no
     * hard edge.
     */
    private static void sheet(VertexConsumer buffer, PoseStack.Pose pose, float width, float height,
                              float depth, float brightness, float alphaScale, int columns, int rows,
                              float age, float phase, int light) {
        // Every grid point is computed before any quad is emitted, because each quad needs its
        // four corners and its neighbours' depths for the normal. The grid holds columns+1 by
        // rows+1 points.
        float[][] px = new float[columns + 1][rows + 1];
        float[][] py = new float[columns + 1][rows + 1];
        float[][] pz = new float[columns + 1][rows + 1];
        int[][] pc = new int[columns + 1][rows + 1];
        for (int c = 0; c <= columns; c++) {
            float across = (float) c / columns - 0.5f; // -0.5..0.5
            float x = across * width;
            // 0 at either end, rising to 1 once a column is 0.12 of the width in from the end.
            float endTaper = Mth.clamp((0.5f - Math.abs(across)) / 0.12f, 0, 1);
            // the crown rides a billowing line instead of a flat cut
            float top = height * (0.82f + 0.18f * Quads.wave(x * 0.02f + phase, age * 0.004f))
                    * (0.35f + 0.65f * endTaper);
            for (int r = 0; r <= rows; r++) {
                float v01 = (float) r / rows;
                px[c][r] = x;
                py[c][r] = v01 * top;
                // Toward the ends the bulge shrinks to 40% and the sheet curls back by up to 20
                // units.
                pz[c][r] = depth + bulge(x, v01, age, phase) * (0.4f + 0.6f * endTaper) - (1f - endTaper) * 20f;
                // foot dark brown, body amber, crown pale dust
                int palette = v01 < 0.45f
                        ? Quads.lerp(v01 / 0.45f, FOOT, BODY)
                        : Quads.lerp((v01 - 0.45f) / 0.55f, BODY, CROWN);
                // Alpha stays full up to v01 0.78, is 0.5 at 0.89 and reaches 0 at the crown.
                float crown = Math.min(1f, (1f - v01) / 0.22f);   // fades out toward the top
                pc[c][r] = Quads.fade(Quads.shade(palette, brightness), alphaScale * crown * (0.3f + 0.7f * endTaper));
            }
        }
        float scroll = age * 0.003f;
        for (int c = 0; c < columns; c++) {
            // u comes from world x, so the texture repeats every 40 units whatever the column
            // count.
            float u0 = px[c][0] / 40f, u1 = px[c + 1][0] / 40f;
            for (int r = 0; r < rows; r++) {
                // The texture repeats twice up the sheet, and subtracting the scroll makes it
                // drift with age.
                float v0 = (float) r / rows * 2f - scroll, v1 = (float) (r + 1) / rows * 2f - scroll;
                // face normal from the patch's slopes
                float dzdx = (pz[c + 1][r] - pz[c][r]) / Math.max(0.01f, px[c + 1][r] - px[c][r]);
                float dzdy = (pz[c][r + 1] - pz[c][r]) / Math.max(0.01f, py[c][r + 1] - py[c][r]);
                float len = (float) Math.sqrt(dzdx * dzdx + dzdy * dzdy + 1f);
                // Normalised (-dz/dx, -dz/dy, 1). One normal is shared by the whole quad, so
                // shading is per facet.
                float nx = -dzdx / len, ny = -dzdy / len, nz = 1f / len;
                // Corners go around the patch in one fixed order; every quad must keep the same
                // winding.
                Quads.vertex(buffer, pose, px[c][r], py[c][r], pz[c][r], u0, v0, pc[c][r], light, nx, ny, nz);
                Quads.vertex(buffer, pose, px[c + 1][r], py[c + 1][r], pz[c + 1][r], u1, v0, pc[c + 1][r], light, nx, ny, nz);
                Quads.vertex(buffer, pose, px[c + 1][r + 1], py[c + 1][r + 1], pz[c + 1][r + 1], u1, v1, pc[c + 1][r + 1], light, nx, ny, nz);
                Quads.vertex(buffer, pose, px[c][r + 1], py[c][r + 1], pz[c][r + 1], u0, v1, pc[c][r + 1], light, nx, ny, nz);
            }
        }
    }

    /** Strips sloping from the foot of the wall forward along the ground, fading out as they reach. */
    private static void skirt(VertexConsumer buffer, PoseStack.Pose pose, float width, int columns, float age, int light) {
        // Strips slope from 5 units up the wall down to 0.3 above the ground.
        float y0 = 5f, y1 = 0.3f;
        int near = Quads.fade(BODY, 0.55f), far = Quads.fade(BODY, 0f);
        for (int c = 0; c < columns; c++) {
            float acrossA = (float) c / columns - 0.5f, acrossB = (float) (c + 1) / columns - 0.5f;
            float xa = acrossA * width, xb = acrossB * width;
            float ea = Mth.clamp((0.5f - Math.abs(acrossA)) / 0.12f, 0, 1);
            float eb = Mth.clamp((0.5f - Math.abs(acrossB)) / 0.12f, 0, 1);
            // Reach is zero at the ends because of the end taper, so the skirt closes off with the
            // wall.
            float reachA = (14f + 8f * Quads.wave(xa * 0.05f, age * 0.02f)) * ea;
            float reachB = (14f + 8f * Quads.wave(xb * 0.05f, age * 0.02f)) * eb;
            // Bulge at the foot with phase 0 matches the front sheet's base only where endTaper is
            // 1.
            float za = bulge(xa, 0f, age, 0f), zb = bulge(xb, 0f, age, 0f);
            float scroll = age * 0.01f;
            // The fixed normal tilts up and forward for every skirt vertex.
            Quads.vertex(buffer, pose, xa, y0, za, xa / 40f, scroll, near, light, 0f, 0.7f, 0.7f);
            Quads.vertex(buffer, pose, xb, y0, zb, xb / 40f, scroll, near, light, 0f, 0.7f, 0.7f);
            Quads.vertex(buffer, pose, xb, y1, zb + reachB, xb / 40f, scroll + 0.4f, far, light, 0f, 0.7f, 0.7f);
            Quads.vertex(buffer, pose, xa, y1, za + reachA, xa / 40f, scroll + 0.4f, far, light, 0f, 0.7f, 0.7f);
        }
    }
}
