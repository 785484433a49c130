package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.entity.FireWhirlEntity;
import com.mojang.blaze3d.vertex.PoseStack;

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
 * A fire whirl: a cone of whirling flame under a tall plume of smoke that climbs far above the
 * flames. The flames are two counter-spinning sheaths grading hot at the base to fading red at
 * the tips, over a glowing base disc; the smoke is a widening, drifting column. Everything
 * scales with the whirl's strength envelope.
 */
public class FireWhirlRenderer extends EntityRenderer<FireWhirlEntity, FireWhirlRenderer.State> {

    private static final Identifier FLAME_TEXTURE = Front.id("textures/entity/fire_whirl.png");
    private static final Identifier SMOKE_TEXTURE = Front.id("textures/entity/fire_whirl_smoke.png");
    private static final RenderType FLAME = RenderTypes.entityTranslucentEmissive(FLAME_TEXTURE);
    private static final RenderType SMOKE = RenderTypes.entityTranslucent(SMOKE_TEXTURE);

    private static final int HOT = ARGB.color(235, 255, 244, 190);
    private static final int ORANGE = ARGB.color(215, 255, 150, 40);
    private static final int RED = ARGB.color(150, 205, 52, 18);
    private static final int GONE = ARGB.color(0, 150, 30, 10);
    private static final int SMOKE_LOW = ARGB.color(0, 60, 54, 50);
    private static final int SMOKE_MID = ARGB.color(190, 44, 40, 38);
    private static final int SMOKE_TOP = ARGB.color(0, 70, 66, 64);

    public FireWhirlRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    public static class State extends EntityRenderState {
        float radius;
        float height;
        float strength;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(FireWhirlEntity entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.radius = entity.radius();
        state.height = entity.columnHeight();
        // Swell/fade envelope over the entity's life.
        state.strength = FireWhirlEntity.envelope(entity.life());
    }

    @Override
    protected AABB getBoundingBoxForCulling(FireWhirlEntity entity) {
        // Smoke spreads well wider than the whirl and climbs to 1.35× the column height. The box
        // is widened by 4× the radius and raised by 1.4× the height so the plume isn't culled
        // while visible.
        double r = entity.radius() * 4.0;
        return entity.getBoundingBox().inflate(r, 0.0, r)
                .expandTowards(0.0, entity.columnHeight() * 1.4, 0.0);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Below this strength nothing is drawn, not even the base renderer's output.
        if (state.strength <= 0.02F) {
            return; // Too faint to draw.
        }
        float detail = FrontConfig.CLIENT.phenomenonDetail.get().floatValue();
        // There are at least 8 layers and 8 segments whatever the detail setting.
        int layers = Math.max(8, (int) (16.0F * detail));
        int segments = Math.max(8, (int) (14.0F * detail));
        float time = state.ageInTicks;
        float s = state.strength;
        float r = state.radius;
        // The flames reach 0.7× the column height at full strength and half that at zero. For
        // example, height 20 gives 14 at s = 1 and 10.5 at s = 0.5.
        float flameTop = state.height * 0.7F * (0.5F + 0.5F * s);

        collector.submitCustomGeometry(poseStack, FLAME, (pose, buffer) -> {
            // Two counter-spinning sheaths: the main whirl one way, a slower, slimmer inner
            // sheath the other; each narrows and sways as it climbs.
            for (int sheath = 0; sheath < 2; sheath++) {
                // The inner sheath spins the opposite way at 0.7× the speed and 0.6× the radius.
                float speed = sheath == 0 ? 0.5F : -0.35F;
                float scale = sheath == 0 ? 1.0F : 0.6F;
                for (int i = 0; i < layers; i++) {
                    float t0 = (float) i / layers;
                    float t1 = (float) (i + 1) / layers;
                    float w0 = Quads.wave(time * 0.08F + t0 * 5.0F, sheath) * r * 0.25F;
                    float w1 = Quads.wave(time * 0.08F + t1 * 5.0F, sheath) * r * 0.25F;
                    // The sheath narrows to 45% of its base radius at the top, with a ±10% flicker
                    // scaled by the wave.
                    float r0 = r * scale * (1.0F - 0.55F * t0) * (0.9F + 0.1F * Quads.wave(time * 0.3F, t0 * 9.0F));
                    float r1 = r * scale * (1.0F - 0.55F * t1) * (0.9F + 0.1F * Quads.wave(time * 0.3F, t1 * 9.0F));
                    int c0 = Quads.fade(flame(t0), s);
                    int c1 = Quads.fade(flame(t1), s);
                    // The texture scrolls upward so the flames climb.
                    float v0 = t0 * 2.0F - time * 0.12F;
                    float v1 = t1 * 2.0F - time * 0.12F;
                    Quads.band(buffer, pose, segments, w0, 0.0F, t0 * flameTop, r0,
                            w1, 0.0F, t1 * flameTop, r1,
                            time * speed + t0 * 2.5F, time * speed + t1 * 2.5F, 2.0F,
                            v0, v1, c0, c1, 0xF000F0);
                }
            }
            // A hot base disc seated on the ground under the whirl.
            Quads.disc(buffer, pose, segments, 0.1F, 0.0F, r * 3.5F, time * 0.02F, 0.1F,
                    Quads.fade(ARGB.color(120, 255, 140, 40), s), ARGB.color(0, 255, 120, 30), 0xF000F0);
        });

        int light = state.lightCoords;
        collector.submitCustomGeometry(poseStack, SMOKE, (pose, buffer) -> {
            // The plume has half as many layers as the flames, with at least 6.
            int plume = Math.max(6, layers / 2);
            // The plume starts at 0.6 of the flame top, so its lower part overlaps the flames with
            // no gap.
            float base = flameTop * 0.6F;
            float top = state.height * 1.35F;
            for (int i = 0; i < plume; i++) {
                float t0 = (float) i / plume;
                float t1 = (float) (i + 1) / plume;
                // The smoke widens from 0.8× to 3.6× the whirl radius.
                float r0 = r * (0.8F + 2.8F * t0);
                float r1 = r * (0.8F + 2.8F * t1);
                // The smoke drifts: offset swells quadratically so the plume leans and lofts.
                float drift0 = t0 * t0 * r * 2.0F;
                float drift1 = t1 * t1 * r * 2.0F;
                int c0 = Quads.fade(smoke(t0), s);
                int c1 = Quads.fade(smoke(t1), s);
                Quads.band(buffer, pose, segments, drift0, 0.0F, base + (top - base) * t0, r0,
                        drift1, 0.0F, base + (top - base) * t1, r1,
                        time * 0.05F, time * 0.05F + 0.2F, 2.0F,
                        t0 - time * 0.01F, t1 - time * 0.01F, c0, c1, light);
            }
        });
        super.submit(state, poseStack, collector, camera);
    }

    /** Flame body ramp: white-hot at the base, orange mid, dark red fading out at the tips. */
    private static int flame(float t) {
        if (t < 0.35F) {
            // The breakpoints are 0.35 and 0.75. Each span's t is remapped to 0–1, so the ramp is
            // continuous at each joint.
            return Quads.lerp(t / 0.35F, HOT, ORANGE);
        }
        if (t < 0.75F) {
            return Quads.lerp((t - 0.35F) / 0.4F, ORANGE, RED);
        }
        return Quads.lerp((t - 0.75F) / 0.25F, RED, GONE);
    }

    /** Smoke ramp: clear at the base, densest just above it, thinning out toward the top. */
    private static int smoke(float t) {
        // Smoke alpha rises from 0 at the base to 190 at t = 0.2, then thins back to 0 at the top.
        return t < 0.2F
                ? Quads.lerp(t / 0.2F, SMOKE_LOW, SMOKE_MID)
                : Quads.lerp((t - 0.2F) / 0.8F, SMOKE_MID, SMOKE_TOP);
    }
}
