package com.torlaria.client;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.client.render.Quads;
import com.torlaria.network.VolcanoPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Render side of the volcano phenomenon: the mushroom-cloud eruption columns.
 *
 * <p>Each column is a stack of cloud bands climbing from the vent and flaring
 * into a dark umbrella at the top, tinted from a hot orange base into ash
 * grey. A pulsing glow sits at the vent while the eruption is active.
 *
 * <p>Beyond the columns the client owns the atmospheric side of an eruption:
 * {@link #tick} measures the player's proximity to active vents, eases a
 * continuous {@link #ash} density, sets the ground {@link #shake} — distance
 * governs both — and drifts ash particles around the player while ash is up.
 */
public final class VolcanoClient {

    private static final Identifier TEXTURE = Front.id("textures/environment/storm_cloud.png");
    private static final RenderType ASH = RenderTypes.entityTranslucent(TEXTURE, false);
    private static final RenderType GLOW = RenderTypes.lightning();

    /** Beyond this no ash falls and no ground shakes. */
    private static final double ASH_RANGE = 220.0d;

    private static final List<VolcanoPayload> ERUPTIONS = new ArrayList<>();
    private static final RandomSource RANDOM = RandomSource.create();

    /** Eased local ash density 0..1. */
    private static float ash;

    /** Local ground shake 0..1. */
    private static float shake;

    private VolcanoClient() {
    }

    public static void start(VolcanoPayload payload) {
        // One eruption per exact x/z vent: a new payload replaces any older one at the same spot.
        ERUPTIONS.removeIf(e -> e.x() == payload.x() && e.z() == payload.z());
        ERUPTIONS.add(payload);
    }

    public static void reset() {
        ERUPTIONS.clear();
        ash = 0f;
        shake = 0f;
    }

    /** Local ash density 0..1: the player's proximity to the nearest active vent, eased. */
    public static float ash() {
        return ash;
    }

    /** Local ground shake 0..1 from the player's proximity to active vents. */
    public static float shake() {
        return shake;
    }

    /** Column strength in [0, 1]: quick build, slower decay. */
    private static float strength(VolcanoPayload e, float age) {
        // t is the fraction of the duration; before the start or after the end the strength is
        // zero.
        float t = age / e.duration();
        if (t < 0f || t > 1f) {
            return 0f;
        }
        // Full at 12% of the duration, falling from 75% to zero at the end; t=0.06 gives 0.5 and
        // t=0.9 gives 0.4.
        float in = Mth.clamp(t / 0.12f, 0f, 1f);
        float out = Mth.clamp((1f - t) / 0.25f, 0f, 1f);
        return in * out;
    }

    /**
     * Drops long-finished eruptions, eases local ash toward the strongest
     * nearby eruption, sets shake from proximity, and spawns ash particles
     * around the player while ash is up.
     */
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        // Without a level or player, ash and shake drop to zero at once, but the eruption list is
        // kept.
        if (level == null || player == null) {
            ash = 0f;
            shake = 0f;
            return;
        }
        long now = level.getGameTime();
        // Entries live 1200 ticks past their end because submit's linger fades columns over that
        // same span. Shortening this would cut lingering columns off abruptly.
        ERUPTIONS.removeIf(e -> now - e.startTick() > e.duration() + 1200);

        float ashTarget = 0f;
        float shakeTarget = 0f;
        for (VolcanoPayload e : ERUPTIONS) {
            float s = strength(e, now - e.startTick());
            double dx = player.getX() - e.x();
            double dz = player.getZ() - e.z();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < ASH_RANGE) {
                // near is 1 at the vent and 0 at ASH_RANGE. At half range the ash target is
                // 0.525·s and shake is 0.2·s, since shake falls off quadratically.
                float near = (float) (1.0d - dist / ASH_RANGE);
                ashTarget = Math.max(ashTarget, s * (0.25f + 0.55f * near));
                shakeTarget = Math.max(shakeTarget, s * near * near * 0.8f);
            }
        }
        // Gentle easing toward the ash target, but shake tracks live so the
        // rumble is immediate.
        ash += (ashTarget - ash) * 0.03f;
        shake = shakeTarget;

        if (ash > 0.05f) {
            // Particle count scales with ash; ash 0.8 gives 24 particles per tick.
            int count = (int) (ash * 30f);
            for (int i = 0; i < count; i++) {
                // One particle in four is white ash.
                level.addParticle(RANDOM.nextInt(4) == 0 ? ParticleTypes.WHITE_ASH : ParticleTypes.ASH,
                        player.getX() + (RANDOM.nextDouble() - 0.5d) * 24.0d,
                        player.getY() + RANDOM.nextDouble() * 12.0d,
                        player.getZ() + (RANDOM.nextDouble() - 0.5d) * 24.0d,
                        0.0d, -0.02d, 0.0d);
            }
        }
    }

    public static void submit(SubmitNodeCollector collector, PoseStack poseStack, Vec3 cam, float time) {
        if (ERUPTIONS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // Vents beyond 80% of the render distance are pulled in to that distance and scaled down
        // to match. With 16 chunks, keep is 204.8, so a vent 409.6 away is drawn at half size.
        float keep = mc.options.getEffectiveRenderDistance() * 16.0f * 0.8f;
        int segments = Math.max(12, (int) (24 * FrontConfig.CLIENT.phenomenonDetail.get()));

        // Daylight factor read off the shared cloud shading.
        int shade = CloudLayerRenderer.INSTANCE.shadedColor();
        // Mean brightness of the shaded cloud colour, 0 to 1, with a floor of 0.25 so columns
        // never go fully black.
        float daylight = Math.max(0.25f, (ARGB.red(shade) + ARGB.green(shade) + ARGB.blue(shade)) / 765.0f);

        for (VolcanoPayload e : ERUPTIONS) {
            float age = time - e.startTick();
            float s = strength(e, age);
            // 1 throughout the eruption, then a linear drop to 0 over the 1200 ticks that tick
            // keeps the entry.
            float linger = age > e.duration() ? Math.max(0f, 1f - (age - e.duration()) / 1200f) : 1f;
            // Columns grow as the blast rises: a brief build to full height.
            float grow = Mth.clamp(age / (e.duration() * 0.3f), 0.05f, 1f);
            if (linger <= 0f) {
                continue;
            }

            double dx = e.x() - cam.x;
            double dz = e.z() - cam.z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            float scale = dist > keep ? (float) (keep / dist) : 1f;

            // Column height follows the growth phase.
            float height = 60f + 190f * grow;

            poseStack.pushPose();
            // Offset and size shrink by the same factor, so a pulled-in column keeps its apparent
            // shape.
            poseStack.translate((float) dx * scale, (float) (e.y() - cam.y) * scale, (float) dz * scale);
            poseStack.scale(scale, scale, scale);

            collector.submitCustomGeometry(poseStack, ASH, (pose, buffer) ->
                    column(buffer, pose, segments, height, time, linger, daylight));
            // The vent glow needs live strength, while the column still draws through the linger
            // phase.
            if (s > 0.02f) {
                collector.submitCustomGeometry(poseStack, GLOW, (pose, buffer) ->
                        glow(buffer, pose, segments, s, time));
            }
            poseStack.popPose();
        }
    }

    /**
     * Mushroom column: a stack of billowing cloud bands climbing from the vent
     * and flaring into a dark umbrella at the top, hot orange at the base
     * turning into ash grey higher up.
     */
    private static void column(VertexConsumer buffer, PoseStack.Pose pose, int segments,
                               float height, float time, float fade, float daylight) {
        int layers = 18;
        int light = 15728880;
        // The stem fills the lower 78% of the height and the umbrella cap starts there.
        float umbrellaBase = height * 0.78f;
        for (int i = 0; i < layers; i++) {
            float t0 = (float) i / layers;
            float t1 = (float) (i + 1) / layers;
            float y0 = t0 * umbrellaBase;
            float y1 = t1 * umbrellaBase;
            // Narrow conical stem.
            float r0 = radiusAt(t0, time, i);
            float r1 = radiusAt(t1, time, i + 1);
            int c0 = colourAt(t0, fade, daylight);
            int c1 = colourAt(t1, fade, daylight);
            // Slow billow: each band twists a little and drifts.
            float drift0 = t0 * t0 * 25.0f;
            float drift1 = t1 * t1 * 25.0f;
            float spin = time * 0.004f + i * 0.6f;
            Quads.band(buffer, pose, segments,
                    drift0, 0f, y0, r0,
                    drift1, 0f, y1, r1,
                    spin, spin + 0.2f, 3f,
                    t0 * 2f - time * 0.003f, t1 * 2f - time * 0.003f,
                    c0, c1, light);
        }

        // Umbrella cap: two wide bands and a fading disc at the top of the stem.
        float top = umbrellaBase;
        // A column 250 high gets a cap about 157.5 wide.
        float wide = 70f + height * 0.35f;
        // Cap colour dims with the daylight factor.
        int dark = Quads.fade(Quads.shade(ARGB.color(235, 70, 66, 64), daylight), fade);
        int edge = Quads.fade(dark, 0f);
        // The cap sits over the drifted top of the stem.
        PoseStack.Pose cap = pose.copy();
        cap.translate(25.0f, 0f, 0f);
        Quads.band(buffer, cap, segments,
                0f, 0f, top, radiusAt(1f, time, layers),
                0f, 0f, top + height * 0.12f, wide,
                time * 0.002f, time * 0.002f + 0.3f, 4f, 0f, 1f, dark, dark, light);
        Quads.band(buffer, cap, segments,
                0f, 0f, top + height * 0.12f, wide,
                0f, 0f, top + height * 0.22f, wide * 0.55f,
                time * 0.002f + 0.3f, time * 0.002f + 0.5f, 4f, 1f, 2f, dark, dark, light);
        Quads.disc(buffer, cap, segments, top + height * 0.02f, radiusAt(1f, time, layers),
                wide * 1.15f, time * 0.002f, 0.02f, dark, edge, light);
    }

    /** Column radius at height t: widening as it climbs, with a slow billow. */
    private static float radiusAt(float t, float time, int layer) {
        float billow = 1.0f + 0.12f * Quads.wave(time * 0.01f + layer * 0.7f, t * 5.0f);
        // 10 at the base widening to 38 at the top, before the billow's ±12%.
        return (10.0f + 28.0f * t * t) * billow;
    }

    /** Vertical colour ramp: orange vent fading into ash grey; the ash is shaded by daylight. */
    private static int colourAt(float t, float fade, float daylight) {
        // The vent's orange is its own glow and holds up at night; only the
        // ash above dims with the hour.
        int lit = ARGB.color(245, 150, 82, 44);
        int ash = Quads.shade(ARGB.color(240, 78, 74, 72), daylight);
        // Blends from the vent orange to ash over the bottom 18% of the column, ash above that.
        int colour = t < 0.18f ? Quads.lerp(t / 0.18f, lit, ash) : ash;
        return Quads.fade(colour, fade);
    }

    /** Pulsing vent glow: three stacked discs, widening and fading with height. */
    private static void glow(VertexConsumer buffer, PoseStack.Pose pose, int segments,
                             float strength, float time) {
        float pulse = 0.75f + 0.25f * Quads.wave(time * 0.3f, 1.1f);
        int centre = ARGB.color((int) (200.0f * strength * pulse), 255, 140, 40);
        int edge = ARGB.color(0, 255, 90, 20);
        float r = 26.0f;
        // Discs sit at y 1, 7 and 13 with radii 26, 36.4 and 46.8, and the centre fade steps
        // through 1, 0.7 and 0.4.
        for (int level = 0; level < 3; level++) {
            float y = 1.0f + level * 6.0f;
            float rr = r * (1.0f + level * 0.4f);
            int c = Quads.fade(centre, 1.0f - level * 0.3f);
            for (int i = 0; i < segments; i++) {
                double a0 = i * Math.PI * 2.0 / segments;
                double a1 = (i + 1) * Math.PI * 2.0 / segments;
                // Each wedge is emitted as four vertices whose first and last share the centre,
                // giving a triangle shape within four-vertex primitives.
                buffer.addVertex(pose, 0f, y, 0f).setColor(c);
                buffer.addVertex(pose, (float) Math.cos(a0) * rr, y, (float) Math.sin(a0) * rr).setColor(edge);
                buffer.addVertex(pose, (float) Math.cos(a1) * rr, y, (float) Math.sin(a1) * rr).setColor(edge);
                buffer.addVertex(pose, 0f, y, 0f).setColor(c);
            }
        }
    }
}
