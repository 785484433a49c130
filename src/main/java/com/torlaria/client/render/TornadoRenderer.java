package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.entity.TornadoEntity;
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

/** Draws a {@link TornadoEntity} as a revolving funnel built from stacked, twisting bands. */
public class TornadoRenderer extends EntityRenderer<TornadoEntity, TornadoRenderer.State> {

    private static final Identifier FUNNEL_TEXTURE = Front.id("textures/entity/tornado.png");
    private static final Identifier DEBRIS_TEXTURE = Front.id("textures/entity/tornado_debris.png");
    private static final Identifier SPOUT_TEXTURE = Front.id("textures/entity/waterspout.png");

    private static final RenderType FUNNEL = RenderTypes.entityTranslucent(FUNNEL_TEXTURE);
    private static final RenderType DEBRIS = RenderTypes.entityTranslucent(DEBRIS_TEXTURE);
    private static final RenderType SPOUT = RenderTypes.entityTranslucent(SPOUT_TEXTURE);

    public TornadoRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0F;
    }

    public static class State extends EntityRenderState {
        float radius;
        float strength;
        int rating;
        boolean waterspout;
        float life;
    }

    @Override
    public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(TornadoEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.radius = entity.radius();
        state.strength = entity.strength();
        state.rating = entity.rating();
        state.waterspout = entity.isWaterspout();
        state.life = entity.life();
    }

    /** Height of the funnel for a given rating. */
    static float height(int rating) {
        // Rating 0 gives 70 and each rating step adds 10, so rating 5 stands 120 high.
        return 70F + rating * 10F;
    }

    /** Radius at the top of the funnel, where the wall cloud sits; the radius is floored at 1. */
    static float topRadius(float radius, int rating) {
        return Math.max(1F, radius) * 2.4F + rating * 1.5F;
    }

    @Override
    protected AABB getBoundingBoxForCulling(TornadoEntity entity) {
        // the visible swirl and wall cloud reach far beyond the entity box; culling must check all of it
        double wide = Math.max(16D + entity.radius() * 9D, topRadius(entity.radius(), entity.rating()) * 8D);
        // Widening grows with radius and covers the wall cloud disc, which reaches eight times the
        // top radius on each side. The box is raised by the funnel height plus 12 so the cap above
        // the top ring still counts.
        return entity.getBoundingBox().inflate(wide, 0, wide)
                .expandTowards(0, height(entity.rating()) + 12D, 0);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        float detail = FrontConfig.CLIENT.phenomenonDetail.get().floatValue();
        float time = state.ageInTicks;
        float h = height(state.rating);

        // ropes out over the final part of its life
        float fade = state.life > TornadoEntity.ROPE_OUT ? (state.life - TornadoEntity.ROPE_OUT) / 0.18F : 0F;

        // Radius is floored at 1 so a zero or negative radius still draws a visible funnel.
        float baseR = Math.max(1F, state.radius);
        // With radius 4 the ground radius is 1.8. A fully roped-out funnel (fade 1) keeps 45% of
        // that, about 0.81.
        float size = Math.max(0.8F, baseR * 0.45F) * (1F - 0.55F * fade);

        float topRadius = topRadius(state.radius, state.rating);

        // Detail scales the mesh, but neither count drops below 10. Detail 1 gives 22 segments and
        // 30 layers, and detail 0.3 falls back to 10 each.
        int segments = Math.max(10, (int) (22F * detail));
        int layers = Math.max(10, (int) (30F * detail));
        int light = state.lightCoords;

        // Sway amplitude grows with radius and jumps as the funnel ropes out. Radius 4 gives 2.5
        // at fade 0 and 22.5 at fade 1.
        float wobble = 1.5F + baseR * 0.25F + fade * (8F + baseR * 3F);
        float whip = 2.2F + fade * 4F;                                // more bends as it ropes out

        // colours: dirt-tinted funnels, pale spouts
        int shellBottom, shellMiddle, shellTop, coreBottom, coreTop;
        if (state.waterspout) {
            shellBottom = ARGB.color(120, 218, 232, 242);
            shellMiddle = ARGB.color(150, 196, 210, 224);
            shellTop = ARGB.color(215, 118, 126, 138);
            coreBottom = ARGB.color(90, 235, 244, 250);
            coreTop = ARGB.color(170, 150, 160, 172);
        } else {
            // Darkening drops 0.07 per rating step, so rating 5 passes 0.65 to every shade call.
            float ratingShade = 1F - state.rating * 0.07F;            // higher ratings read a touch darker
            shellBottom = Quads.shade(ARGB.color(190, 128, 112, 96), ratingShade);
            shellMiddle = Quads.shade(ARGB.color(175, 146, 148, 154), ratingShade);
            shellTop = Quads.shade(ARGB.color(225, 92, 95, 105), ratingShade);
            coreBottom = Quads.shade(ARGB.color(215, 96, 86, 78), ratingShade);
            coreTop = Quads.shade(ARGB.color(230, 70, 72, 80), ratingShade);
        }
        // Both walls keep between 100% and 55% of their alpha as fade runs from 0 to 1.
        float wallsFade = 1F - fade * 0.45F;

        // centerline of the *ground* vortex: the bend bulges low and wavers as it comes undone
        float[] lx = new float[layers + 1];
        // These arrays hold one entry per ring edge (layers + 1). The shell, the core and the wall
        // cloud all read them, so every surface follows the same bent centerline.
        float[] lz = new float[layers + 1];
        float[] heights = new float[layers + 1];
        float[] radii = new float[layers + 1];
        for (int i = 0; i <= layers; i++) {
            float t = i / (float) layers;
            // Sway is 1 at the ground and 0 at t = 1. The top ring therefore always sits on the
            // entity's axis, and lx[layers] and lz[layers] are 0.
            float sway = (float) Math.pow(1F - t, 1.3F);             // bends strongly near the ground
            // The fade term pushes the whole lower line toward +x, so a roping funnel leans one
            // way instead of only wavering.
            lx[i] = (Quads.wave(time * 0.018F + t * whip, 0.3F) * wobble + fade * wobble * 0.6F) * sway;
            lz[i] = Quads.wave(time * 0.015F - t * whip * 0.8F, 2.1F) * wobble * sway;
            heights[i] = t * h;
            // At mid-height t^2.4 is about 0.19, so the radius has covered only a fifth of the way
            // from size to topRadius.
            float curve = (float) Math.pow(t, 2.4F);                  // cone in, flare out
            float r = size + (topRadius - size) * curve;
            // Fade narrows the lower funnel only. At the top curve is 1, so the top radius never
            // shrinks and the wall cloud keeps its fit.
            radii[i] = r * (1F - fade * 0.7F * (1F - curve));
        }

        // the shell, the inner core and the wall cloud share one draw call
        RenderType shellType = state.waterspout ? SPOUT : FUNNEL;

        collector.submitCustomGeometry(poseStack, shellType, (pose, buffer) -> {
            // outer cone: the storm's visible shell
            for (int i = 0; i < layers; i++) {
                float t0 = i / (float) layers;
                float t1 = (i + 1) / (float) layers;

                // per-layer rotation differential: higher up lags behind, giving the funnel twist
                float a0 = time * (0.3F - t0 * 0.2F);
                // The base turns 0.3 per tick and the top turns 0.1, so bands drift apart in angle
                // over time.
                float a1 = time * (0.3F - t1 * 0.2F);
                // Texture scrolls up at 0.04 per tick and repeats 4 times over the full height.
                float v0 = time * 0.04F + t0 * 4F;
                float v1 = time * 0.04F + t1 * 4F;
                int c0 = Quads.fade(gradient(t0, shellBottom, shellMiddle, shellTop), wallsFade);
                int c1 = Quads.fade(gradient(t1, shellBottom, shellMiddle, shellTop), wallsFade);

                Quads.band(buffer, pose, segments,
                        lx[i], lz[i], heights[i], radii[i],
                        lx[i + 1], lz[i + 1], heights[i + 1], radii[i + 1],
                        a0, a1, 2F, v0, v1, c0, c1, light);
            }

            // inner core wall: a narrower, faster-spinning vortex inside the shell
            for (int i = 0; i < layers; i++) {
                float t0 = i / (float) layers;
                float t1 = (i + 1) / (float) layers;
                // The core spins faster than the shell, 0.55 at the base down to 0.25 at the top,
                // and starts 1.3 out of phase with it.
                float a0 = time * (0.55F - t0 * 0.3F) + 1.3F;
                float a1 = time * (0.55F - t1 * 0.3F) + 1.3F;
                float v0 = time * 0.07F + t0 * 6F;
                float v1 = time * 0.07F + t1 * 6F;
                int c0 = Quads.fade(Quads.lerp(t0, coreBottom, coreTop), wallsFade);
                int c1 = Quads.fade(Quads.lerp(t1, coreBottom, coreTop), wallsFade);

                // The core uses two thirds of the shell's segments, never fewer than 8. With 22
                // segments that is 14, and with 10 it is 8.
                Quads.band(buffer, pose, Math.max(8, segments * 2 / 3),
                        lx[i], lz[i], heights[i], radii[i] * 0.58F,
                        lx[i + 1], lz[i + 1], heights[i + 1], radii[i + 1] * 0.58F,
                        a0, a1, 1F, v0, v1, c0, c1, light);
            }

            // crowning wall cloud: wider and gentler than the vortex it caps, with a darker shelf
            // underneath where the funnel rises into the storm
            wallCloud(buffer, pose, segments, h, topRadius, lx[layers], lz[layers], time, shellTop, light);
        });

        // Waterspouts get the spray skirt in place of the debris cloud and never get suction
        // vortices.
        if (state.waterspout) {
            collector.submitCustomGeometry(poseStack, SPOUT,
                    (pose, buffer) -> sprayskirt(buffer, pose, segments, baseR, state.rating, time, light));
        } else {
            collector.submitCustomGeometry(poseStack, DEBRIS, (pose, buffer) -> {
                // Debris alpha never drops below 20%, even at full fade.
                debrisCloud(buffer, pose, segments, baseR, state.rating, time, 1F - fade * 0.8F, light);
                // only strong funnels that have not roped out get suction vortices around their base
                if (state.rating >= 4 && fade < 0.2F) {
                    // Rating 4 gets 3 vortices and higher ratings get 5.
                    suctionVortices(buffer, pose, state.rating == 4 ? 3 : 5, baseR, h, time, light);
                }
            });
        }

        super.submit(state, poseStack, collector, camera);
    }

    /** Layer colour: base → mid → upper shell. */
    private static int gradient(float t, int bottom, int middle, int top) {
        // The middle colour is reached exactly at t = 0.45. For example, t 0.2 lies 44% of the way
        // from bottom to middle.
        return t < 0.45F ? Quads.lerp(t / 0.45F, bottom, middle)
                : Quads.lerp((t - 0.45F) / 0.55F, middle, top);
    }

    /** The crowning cloud floor: a wide, lazy wall drawn around the vortex top with a dark shelf inside. */
    private static void wallCloud(VertexConsumer buffer, PoseStack.Pose pose, int segments,
            float h, float topRadius, float cx, float cz, float time, int topColor, int light) {
        float spin = time * 0.04F;
        // wider than the vortex top and sagging below it, fading out toward the outer rim
        float cR = topRadius;
        // With radius 4 and rating 3, topRadius is 9.6 + 4.5 = 14.1.
        float cY = h;
        float sy = 6F;          // how far the sag dips below cY (floor centre sits at cY - sy)
        // slightly more opaque, darker version of the funnel top; fades to clear at the outer rim
        int cloudMid = Quads.shade(Quads.fade(topColor, 1.1F), 0.85F);
        int cloudEdge = Quads.fade(cloudMid, 0F);
        // a conical sheet rising from the sagging floor out to the wide cloud base
        Quads.band(buffer, pose, segments, cx, cz, cY - sy, cR * 1.05F,
                cx * 0.5F, cz * 0.5F, cY + 3F, cR * 3.2F,
                spin, spin + 0.4F, 3F, 0F, 1F, cloudMid, cloudMid, light);
        // The copy keeps the translation off the caller's pose, which the shell has already used.
        PoseStack.Pose lifted = pose.copy();
        lifted.translate(cx * 0.5F, 0F, cz * 0.5F);
        // flat cloud top fading out to the clear rim
        Quads.disc(buffer, lifted, segments, cY + 3F, cR * 3.2F, cR * 8F,
                spin * 0.6F, 0.02F, cloudMid, cloudEdge, light);
        // funnel mouth drawn across the floor of the cap
        Quads.disc(buffer, lifted, segments, cY - sy + 0.05F, 0F, cR * 1.05F,
                spin, 0.05F, Quads.fade(cloudMid, 0.6F), cloudMid, light);
    }

    /** Thrown dirt and debris swirling around the base of the funnel. */
    private static void debrisCloud(VertexConsumer buffer, PoseStack.Pose pose, int segments,
            float baseR, int rating, float time, float fade, int light) {
        // stacked bands: a heavy base cloud that thins outward and upward
        for (int k = 0; k < 3; k++) {
            // Rating 3 gives band heights 15, 18 and 21.
            float h = 6F + rating * 3F + k * 3F;
            float rIn = baseR * (1.1F + 0.4F * k);
            // Radius 4 and rating 3 give an outer radius of 10 for the lowest band.
            float rOut = baseR * (1.9F + 0.6F * k) + rating * 0.8F;
            float speed = time * (0.22F - k * 0.05F) + k * 2F;     // lower bands spin faster, like the inflow
            float froth = Quads.wave(time * 0.03F, k) * 0.15F;

            // Alpha steps down per band (150, 115, 80) before the fade factor scales it.
            int a = (int) ((150 - 35 * k) * fade);
            int d = (int) ((110 - 25 * k) * fade);
            int base = ARGB.color(a, 152, 126, 96);
            int mid = ARGB.color(d, 170, 146, 116);
            int thin = ARGB.color(0, 170, 146, 116);

            // lower ring: rises from the ground and widens
            float v = time * 0.02F;
            // The upper ring starts at the lower ring's top height, radius and v, so the two meet
            // without a seam.
            Quads.band(buffer, pose, segments, 0, 0, 0, rIn,
                    0, 0, h * 0.6F, rOut * (1F + froth),
                    speed, speed + 0.3F, 2F, v, v + 0.6F, base, mid, light);
            // upper ring: narrows and fades out
            Quads.band(buffer, pose, segments, 0, 0, h * 0.6F, rOut * (1F + froth),
                    0, 0, h, rOut * 0.75F,
                    speed + 0.3F, speed + 0.5F, 2F, v + 0.6F, v + 1.0F, mid, thin, light);
        }
    }

    /** Waterspout: a white ring of surface spray splashing up around the vortex base. */
    private static void sprayskirt(VertexConsumer buffer, PoseStack.Pose pose, int segments,
            float baseR, int rating, float time, int light) {
        for (int k = 0; k < 2; k++) {
            // Rating 3 gives skirt heights 10 and 12.5.
            float h = 4F + rating * 2F + k * 2.5F;
            float rIn = baseR * (1.0F + 0.3F * k);
            float rOut = baseR * (2.2F + 0.8F * k);
            float speed = time * (0.35F - k * 0.1F);

            // Alpha is 150 for the inner skirt and 100 for the outer one, and each fades to 0 at
            // its top.
            int a = 150 - 50 * k;
            int base = ARGB.color(a, 236, 244, 250);
            int thin = ARGB.color(0, 236, 244, 250);

            float v = time * 0.05F;
            Quads.band(buffer, pose, segments, 0, 0, 0.1F, rIn,
                    0, 0, h, rOut,
                    speed, speed + 0.5F, 3F, v, v + 1.0F, base, thin, light);
        }
    }

    /** Small dirt vortices orbiting the base of strong funnels. */
    private static void suctionVortices(VertexConsumer buffer, PoseStack.Pose pose, int count,
            float baseR, float h, float time, int light) {
        float orbit = baseR * 0.95F;
        float len = h * 0.3F;
        int base = ARGB.color(200, 110, 96, 84);
        int thin = ARGB.color(0, 120, 110, 100);
        for (int i = 0; i < count; i++) {
            // Vortices are spaced evenly at 2π / count and orbit together at 0.14 radians per
            // tick.
            double ang = time * 0.14F + i * Math.PI * 2D / count;
            float ox = (float) Math.cos(ang) * orbit;
            float oz = (float) Math.sin(ang) * orbit;
            int seg = 6;
            for (int s = 0; s < seg; s++) {
                float t0 = s / (float) seg;
                float t1 = (s + 1) / (float) seg;
                // Sway moves only x, so every vortex leans along the same axis.
                float sway0 = Quads.wave(time * 0.05F + i, t0 * 3F) * 1.2F;
                float sway1 = Quads.wave(time * 0.05F + i, t1 * 3F) * 1.2F;
                float spin = time * 0.8F;
                // Each vortex widens from 0.5 at the ground to 1.9 at its top.
                float r0 = 0.5F + t0 * 1.4F;
                float r1 = 0.5F + t1 * 1.4F;
                Quads.band(buffer, pose, 8,
                        ox + sway0, oz, t0 * len, r0,
                        ox + sway1, oz, t1 * len, r1,
                        spin, spin, 1F, t0, t1, Quads.lerp(t0, base, thin), Quads.lerp(t1, base, thin), light);
            }
        }
    }
}
