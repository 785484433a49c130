/*
 * Renders the tsunami entity as a rotated wave built from cross-section outlines. Each frame,
 * extractRenderState copies the wave's height, width, heading and curl from the entity. submit
 * then turns the pose by the heading and emits the translucent water geometry: the top surface and
 * then the front face, both built by sweep. A foam sheet follows in a second draw. In sweep, each
 * outline point is blended between a swell shape and a breaker shape by the clamped curl. Every
 * column along the crest is scaled by crestScale and shifted back by crestLag, and foam reuses
 * both so the sheet stays under the crest line.
 */
package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.entity.TsunamiEntity;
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
 * Draws a {@link TsunamiEntity} as a breaking wave body.
 *
 * <p>The wave is built from 2D profiles swept across the crest width:
 * one outline for the top of the body and one for the front face. The wave entity
 * supplies the size and taper, but the renderer carries the visual shape itself.
 */
public class TsunamiRenderer extends EntityRenderer<TsunamiEntity, TsunamiRenderer.State> {

    private static final Identifier WATER_TEXTURE = Front.id("textures/entity/tsunami.png");
    private static final Identifier FOAM_TEXTURE = Front.id("textures/entity/tsunami_foam.png");
    private static final RenderType WATER = RenderTypes.entityTranslucent(WATER_TEXTURE);
    private static final RenderType FOAM = RenderTypes.entityTranslucent(FOAM_TEXTURE);

    /** Top-surface profile of the fully curled wave as (depth, height). */
    private static final float[][] BREAKER_TOP = {
            {-4.0F, 0.00F}, {-3.0F, 0.06F}, {-2.2F, 0.18F}, {-1.5F, 0.36F}, {-0.95F, 0.58F},
            {-0.50F, 0.80F}, {-0.18F, 0.95F}, {0.10F, 1.00F}, {0.38F, 0.97F}, {0.62F, 0.86F},
            {0.76F, 0.68F}, {0.74F, 0.52F}, {0.62F, 0.42F}
    };

    /**
     * Its first eight points match BREAKER_TOP, so blending by curl only moves the front: here the
     * front slopes forward to depth 2.4 instead of curling back under.
     */
    private static final float[][] SWELL_TOP = {
            {-4.0F, 0.00F}, {-3.0F, 0.06F}, {-2.2F, 0.18F}, {-1.5F, 0.36F}, {-0.95F, 0.58F},
            {-0.50F, 0.80F}, {-0.18F, 0.95F}, {0.10F, 1.00F}, {0.45F, 0.94F}, {0.85F, 0.78F},
            {1.30F, 0.55F}, {1.80F, 0.30F}, {2.40F, 0.08F}
    };

    /** Profile normalized as (depth, height); its normals are flipped when the face is built. */
    private static final float[][] BREAKER_FACE = {
            {0.42F, 0.00F}, {0.30F, 0.12F}, {0.21F, 0.30F}, {0.16F, 0.50F},
            {0.15F, 0.68F}, {0.22F, 0.85F}, {0.38F, 0.97F}
    };

    /**
     * Same row count as BREAKER_FACE, which sweep relies on because it indexes the swell outline
     * by the breaker's length. Each face's last point equals the ninth point of the matching top
     * outline, so face and top meet at the crest.
     */
    private static final float[][] SWELL_FACE = {
            {2.60F, 0.00F}, {2.10F, 0.10F}, {1.70F, 0.30F}, {1.35F, 0.50F},
            {1.05F, 0.68F}, {0.75F, 0.83F}, {0.45F, 0.94F}
    };

    /**
     * Body colours run DEEP, MID, CREST by height, LIP is mixed into the upper rows by curl, and
     * FACE_TOP only tops the face gradient.
     */
    private static final int DEEP = ARGB.color(238, 16, 58, 80);
    private static final int MID = ARGB.color(228, 26, 100, 122);
    private static final int CREST = ARGB.color(200, 72, 162, 168);
    private static final int LIP = ARGB.color(235, 232, 244, 244);
    private static final int FACE_TOP = ARGB.color(175, 70, 160, 150);

    public TsunamiRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0F;
    }

    /**
     * Holds values copied from the entity each frame, so submit reads only this state.
     */
    public static class State extends EntityRenderState {
        float height;
        float width;
        float heading;
        float curl;
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(TsunamiEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.height = entity.waveHeight();
        state.width = entity.waveWidth();
        state.heading = entity.heading();
        state.curl = entity.curl();
    }

    @Override
    protected AABB getBoundingBoxForCulling(TsunamiEntity entity) {
        // the body, swell and foam reach well beyond the entity box
        double reach = entity.waveWidth() * 0.60D + entity.waveHeight() * 4.0D;
        return entity.getBoundingBox().inflate(reach, 0, reach)
                .expandTowards(0, entity.waveHeight() + 4.0D, 0);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        float detail = FrontConfig.CLIENT.phenomenonDetail.get().floatValue();
        // Floors the height at 0.5 so outlines and colour ratios never collapse at zero height.
        float h = Math.max(0.5F, state.height);
        float width = state.width;
        // One column per three blocks of width, scaled by detail and clamped to 16..160; width 120
        // at detail 1 gives 40, and width 30 gives 10, which is raised to 16.
        int columns = Math.max(16, Math.min(160, (int) (width / 3.0F * detail)));
        float time = state.ageInTicks;
        int light = state.lightCoords;

        // The heading rotation is pushed so it applies to both geometry submissions. It is popped
        // before super.submit, which therefore gets the unrotated stack.
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.heading));

        collector.submitCustomGeometry(poseStack, WATER, (pose, buffer) -> {
            // Top and face share the WATER render type in one callback, so both sweeps write into
            // the same buffer.
            sweep(buffer, pose, BREAKER_TOP, SWELL_TOP, false, state.curl, h, width, columns, time, light);
            sweep(buffer, pose, BREAKER_FACE, SWELL_FACE, true, state.curl, h, width, columns, time, light);
        });
        collector.submitCustomGeometry(poseStack, FOAM, (pose, buffer) -> foam(buffer, pose, state.curl, h, width, columns, time, light));

        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    /** Taper across the crest plus gentle, slowly wandering harmonic noise. */
    private static float crestScale(float across, float time) {
        // The taper from the entity sets the crest profile along its length, and 0.12 times the
        // wave value varies it over position and time.
        float noise = 1.0F + 0.12F * Quads.wave(across * 9.0F + time * 0.020F, time * 0.013F);
        return TsunamiEntity.taper(across) * noise;
    }

    /* pulls the crest back toward the ends so the wave front bows forward in the middle */
    private static float crestLag(float across, float h) {
        // Zero at the centre; at the ends (across ±0.5) e is 1, so the crest is pulled back by 1.8
        // times the height, bowing the middle forward.
        float e = Math.abs(across) * 2.0F;
        return -(e * e) * h * 1.8F;
    }

    /** Extrude one cross-section profile across the crest width. {@code curl} 0 is swell, 1 is breaker. */
    private static void sweep(VertexConsumer buffer, PoseStack.Pose pose, float[][] breaker, float[][] swell,
                              boolean face, float curl, float h, float width, int columns,
                              float time, int light) {
        // The swell outline must have at least as many rows as the breaker outline, since both are
        // read up to this count.
        int rows = breaker.length;
        float[][] px = new float[columns + 1][rows];
        float[][] py = new float[columns + 1][rows];
        float[][] pz = new float[columns + 1][rows];

        for (int c = 0; c <= columns; c++) {
            // Column 0 is at -0.5 and column `columns` at 0.5, so positions span the full width
            // centred on the entity.
            float across = c / (float) columns - 0.5F;        // -0.5 .. 0.5 across the crest
            float scale = crestScale(across, time);
            float hh = h * scale;
            float lag = crestLag(across, h);
            // the curl varies slightly along the crest
            float localCurl = curl * (0.85F + 0.15F * Quads.wave(across * 5.0F - time * 0.03F, 1.3F));
            // The clamp keeps the blend within the two outlines even where the along-crest
            // variation would push curl past 0 or 1.
            localCurl = Math.max(0, Math.min(1, localCurl));

            for (int i = 0; i < rows; i++) {
                // Depth and height blend linearly; with curl 0.5 the breaker point (0.62, 0.42)
                // and swell point (2.40, 0.08) give (1.51, 0.25).
                float s = swell[i][0] + (breaker[i][0] - swell[i][0]) * localCurl;
                float y = swell[i][1] + (breaker[i][1] - swell[i][1]) * localCurl;
                px[c][i] = across * width;
                py[c][i] = y * hh;
                // Depth is scaled by the local height too, so lower crest ends are also shallower,
                // then shifted by the lag.
                pz[c][i] = s * hh + lag;
            }
        }

        float flow = time * 0.025F;   // texture scroll along the profile
        for (int c = 0; c < columns; c++) {
            // The texture repeats every 24 blocks along the crest, whatever the column count.
            float u0 = (c / (float) columns) * width / 24.0F;
            float u1 = ((c + 1) / (float) columns) * width / 24.0F;
            for (int i = 0; i < rows - 1; i++) {
                float t0 = i / (float) (rows - 1);
                float t1 = (i + 1) / (float) (rows - 1);
                // Height is divided by the unscaled height, so colour bands follow the absolute
                // wave height, not each column's tapered height.
                int col0 = colour(face, t0, py[c][i] / Math.max(0.01F, h), curl);
                int col1 = colour(face, t1, py[c][i + 1] / Math.max(0.01F, h), curl);

                float ds = pz[c][i + 1] - pz[c][i];
                float dy = py[c][i + 1] - py[c][i];
                float len = (float) Math.max(0.0001D, Math.sqrt(ds * ds + dy * dy));
                // The normal is the profile segment direction turned a quarter turn in the y-z
                // plane. The face flips it because its outline runs the opposite way relative to
                // the water. The normal comes from column c only and is shared by all four
                // corners.
                float ny = ds / len, nz = -dy / len;
                if (face) { ny = -ny; nz = -nz; }

                // Two texture repeats span the outline, scrolled by flow over time.
                float v0 = t0 * 2.0F - flow;
                float v1 = t1 * 2.0F - flow;
                Quads.vertex(buffer, pose, px[c][i], py[c][i], pz[c][i], u0, v0, col0, light, 0, ny, nz);
                Quads.vertex(buffer, pose, px[c + 1][i], py[c + 1][i], pz[c + 1][i], u1, v0, col0, light, 0, ny, nz);
                Quads.vertex(buffer, pose, px[c + 1][i + 1], py[c + 1][i + 1], pz[c + 1][i + 1], u1, v1, col1, light, 0, ny, nz);
                Quads.vertex(buffer, pose, px[c][i + 1], py[c][i + 1], pz[c][i + 1], u0, v1, col1, light, 0, ny, nz);
            }
        }
    }

    private static int colour(boolean face, float t, float y, float curl) {
        if (face) return Quads.lerp(y, DEEP, FACE_TOP);
        int body = y < 0.5F ? Quads.lerp(y / 0.5F, DEEP, MID) : Quads.lerp((y - 0.5F) / 0.5F, MID, CREST);
        // the upper lip whitens as the curl develops
        float lip = Math.max(0, (t - 0.6F) / 0.4F) * curl;
        return Quads.lerp(lip, body, LIP);
    }

    private static void foam(VertexConsumer buffer, PoseStack.Pose pose, float curl, float h, float width, int columns, float time, int light) {
        // Foam starts at curl 0.3; strength maps 0.3..1 to 0..1, so curl 0.65 gives alpha 107 of a
        // possible 215.
        if (curl < 0.3F) return;
        // a flat foam sheet spreading ahead of the wave, fading out with distance
        float strength = (curl - 0.3F) / 0.7F;
        int near = ARGB.color((int) (215 * strength), 240, 248, 248);
        int far = ARGB.color(0, 240, 248, 248);
        float scroll = time * 0.010F;

        for (int c = 0; c < columns; c++) {
            float a0 = c / (float) columns - 0.5F;
            float a1 = (c + 1) / (float) columns - 0.5F;
            float x0 = a0 * width, x1 = a1 * width;
            // The sheet starts a third of the way in depth under the crest and follows the same
            // scale and lag, so it stays aligned with the bowed front.
            float s0 = 0.35F * h * crestScale(a0, time) + crestLag(a0, h);
            float s1 = 0.35F * h * crestScale(a1, time) + crestLag(a1, h);
            // Reach is about 1.6 wave heights, wavered by position and time and tapered to match
            // the crest ends.
            float reach0 = h * (1.6F + 0.40F * Quads.wave(a0 * 12.0F, time * 0.02F)) * TsunamiEntity.taper(a0);
            float reach1 = h * (1.6F + 0.40F * Quads.wave(a1 * 12.0F, time * 0.02F)) * TsunamiEntity.taper(a1);
            // Raised slightly above the local origin, with the near edge opaque and the far edge
            // fading to zero alpha.
            float y = 0.15F;
            float v0 = scroll;
            float u0 = x0 / 16.0F, u1 = x1 / 16.0F;
            Quads.vertex(buffer, pose, x0, y, s0, u0, v0, near, light, 0, 1, 0);
            Quads.vertex(buffer, pose, x0, y, s0 + reach0, u0, v0 + reach0 / 16.0F, far, light, 0, 1, 0);
            Quads.vertex(buffer, pose, x1, y, s1 + reach1, u1, v0 + reach1 / 16.0F, far, light, 0, 1, 0);
            Quads.vertex(buffer, pose, x1, y, s1, u1, v0, near, light, 0, 1, 0);
        }
    }
}
