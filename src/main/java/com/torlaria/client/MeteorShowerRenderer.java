package com.torlaria.client;

import com.torlaria.FrontConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Vector3f;

/**
 * Bright streaks crossing the sky during a meteor shower, driven by the
 * client weather state's meteor intensity.
 *
 * <p>Streaks emanate from a fixed radiant: spawns scatter around it and fly
 * outward, so the shower has a visible centre rather than raining uniformly
 * everywhere. Heavy cloud cover suppresses new streaks.
 *
 * <p>The streaks are submitted as custom geometry on a sphere whose radius
 * follows the render distance.
 */
public final class MeteorShowerRenderer {

    public static final MeteorShowerRenderer INSTANCE = new MeteorShowerRenderer();

    private static final RenderType GLOW = RenderTypes.lightning();

    /** Upper bound on simultaneously visible streaks. */
    private static final int MAX_STREAKS = 48;

    private static final class Streak {
        final Vector3f start = new Vector3f();
        final Vector3f travel = new Vector3f(); // unit travel direction, tangent to the sky
        float speed;      // rad/tick along the arc
        float width;      // half-width angle
        float length;     // tail angular length
        int age;
        int life;
        float brightness;
    }

    private final List<Streak> streaks = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    /** Smoothed intensity, 0..1, eased toward the world's meteor front. */
    private float intensity;

    private MeteorShowerRenderer() {
    }

    public void tick(Minecraft mc) {
        float target = ClientWeatherState.active() ? ClientWeatherState.current().meteors() : 0f;
        // Eases 2% of the remaining gap per tick, so a jump from 0 to 1 reaches about 0.64 after
        // 50 ticks.
        intensity += (target - intensity) * 0.02f;

        // Age is bumped before the test, so a streak with life 12 is drawn at ages 0 to 11 only
        // and t in draw stays below 1.
        streaks.removeIf(s -> ++s.age >= s.life);

        // Checked after ageing, so existing streaks still expire while rendering is off or the
        // shower is faint.
        if (!FrontConfig.CLIENT.meteorShowerRendering.get()
                || intensity < 0.02F
                || streaks.size() >= MAX_STREAKS) {
            return;
        }

        // Cloud cover 0 gives full clarity, 40 gives half, and 80 or more stops new streaks
        // entirely.
        float clear = Mth.clamp(1.0f - ClientWeatherState.current().cloudCover() / 80.0f, 0.0f, 1.0f);
        float rate = intensity * clear * 0.45f;
        // Each whole unit of rate is one certain spawn and the leftover fraction is a chance; at
        // rate 0.45 a streak appears on 45% of ticks. The cap is checked only once, before this
        // loop.
        while (rate > 0) {
            if (random.nextFloat() < Math.min(1.0f, rate)) {
                spawn();
            }
            rate -= 1.0f;
        }
    }

    private void spawn() {
        Streak s = new Streak();

        // Fixed radiant at azimuth 80°, 55° altitude. Each streak starts
        // scattered near the radiant and flies outward from it, the way a
        // real shower spreads from a point.
        double radiantAz = Math.toRadians(80.0d);
        double radiantEl = Math.toRadians(55.0d);
        // Scatter is ±1.2 rad in azimuth and ±0.45 rad in altitude, with altitude then held
        // between 20° and 80°.
        double az = radiantAz + (random.nextDouble() - 0.5d) * 2.4d;
        double el = Mth.clamp(radiantEl + (random.nextDouble() - 0.5d) * 0.9d,
                Math.toRadians(20.0d), Math.toRadians(80.0d));
        s.start.set(
                (float) (Math.cos(el) * Math.cos(az)),
                (float) Math.sin(el),
                (float) (Math.cos(el) * Math.sin(az))
        );

        // Travel outward = away from the radiant, tangent to the sphere.
        Vector3f radiant = new Vector3f(
                (float) (Math.cos(radiantEl) * Math.cos(radiantAz)),
                (float) Math.sin(radiantEl),
                (float) (Math.cos(radiantEl) * Math.sin(radiantAz))
        );
        s.travel.set(s.start).sub(radiant);
        // A start almost on the radiant has no usable outward direction, so it falls back to a
        // fixed, mostly downward one.
        if (s.travel.lengthSquared() < 1.0e-4f) {
            s.travel.set(0, -1, 0.2f);
        }
        // Removes the component along start, which is unit length, so travel lies tangent to the
        // sphere at the start point.
        s.travel.sub(new Vector3f(s.start).mul(s.travel.dot(s.start))).normalize();

        boolean fireball = random.nextFloat() < 0.06f;
        s.speed = 0.02f + random.nextFloat() * 0.02f;
        s.width = fireball ? 0.012f : 0.004f + random.nextFloat() * 0.002f;
        s.length = fireball ? 0.35f : 0.12f + random.nextFloat() * 0.1f;
        // Fireballs live 30 to 44 ticks, ordinary streaks 12 to 23.
        s.life = fireball ? 30 + random.nextInt(15) : 12 + random.nextInt(12);
        s.brightness = fireball ? 1.0f : 0.55f + random.nextFloat() * 0.45f;

        streaks.add(s);
    }

    public void submit(SubmitNodeCollector collector, PoseStack poseStack, float partialTick) {
        if (streaks.isEmpty() || !FrontConfig.CLIENT.meteorShowerRendering.get()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Render distance in chunks times 16 blocks times 0.6; 12 chunks gives 115.2, and the
        // result is kept within 64 to 240.
        float radius = Mth.clamp(mc.options.getEffectiveRenderDistance() * 16.0f * 0.6f, 64.0f, 240.0f);

        collector.submitCustomGeometry(poseStack, GLOW, (pose, buffer) -> {
            for (Streak s : streaks) {
                draw(buffer, pose, s, radius, partialTick);
            }
        });
    }

    private void draw(VertexConsumer buffer, PoseStack.Pose pose, Streak s, float radius, float partialTick) {
        float age = s.age + partialTick;
        float t = age / s.life;
        // Linear fade-in over the first 15% of life, then a linear fade to zero at the end.
        float fade = t < 0.15f ? t / 0.15f : 1.0f - (t - 0.15f) / 0.85f;
        // The intensity factor has a floor of 0.3 so faint showers stay visible, and it reaches
        // full strength at intensity 0.67.
        float alpha = Mth.clamp(fade, 0.0f, 1.0f) * s.brightness * Mth.clamp(intensity * 1.5f, 0.3f, 1.0f);

        // Head and a tail that lags behind it, both riding the arc; width along the tangent.
        Vector3f head = new Vector3f(s.travel).mul(s.speed * age).add(s.start).normalize();
        // The tail starts on the head and stretches to full length over the first third of life,
        // so each streak grows out of a point.
        Vector3f tail = new Vector3f(s.travel).mul(s.speed * age - s.length * Math.min(1.0f, t * 3.0f))
                .add(s.start).normalize();

        // Perpendicular to both the view ray and travel, so the width lies across the streak on
        // the sphere.
        Vector3f side = new Vector3f(head).cross(s.travel).normalize();
        float w = s.width * radius;

        Vector3f h = new Vector3f(head).mul(radius);
        Vector3f tl = new Vector3f(tail).mul(radius);
        int headColor = ARGB.color((int) (255 * alpha), 255, 250, 235);
        // A transparent tail at 20% of the head width gives a tapered streak that fades out
        // behind.
        int tailColor = ARGB.color(0, 190, 210, 255);

        buffer.addVertex(pose, h.x + side.x * w, h.y + side.y * w, h.z + side.z * w).setColor(headColor);
        buffer.addVertex(pose, h.x - side.x * w, h.y - side.y * w, h.z - side.z * w).setColor(headColor);
        buffer.addVertex(pose, tl.x - side.x * w * 0.2f, tl.y - side.y * w * 0.2f, tl.z - side.z * w * 0.2f).setColor(tailColor);
        buffer.addVertex(pose, tl.x + side.x * w * 0.2f, tl.y + side.y * w * 0.2f, tl.z + side.z * w * 0.2f).setColor(tailColor);
    }

    public void reset() {
        streaks.clear();
        intensity = 0.0F;
    }
}
