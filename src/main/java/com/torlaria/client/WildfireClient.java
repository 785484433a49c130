package com.torlaria.client;

import com.torlaria.Front;
import com.torlaria.FrontConfig;
import com.torlaria.client.render.Quads;
import com.torlaria.network.WildfirePayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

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
 * Render side of the wildfire phenomenon: tall curling smoke plumes that
 * grow with the fire's strength and lean downwind.
 *
 * <p>Like the {@link VolcanoClient} column, plumes beyond the render distance
 * are pulled in and scaled down so they stay visible. Near a fire the client
 * eases a haze value and drifts ash particles around the player.
 */
public final class WildfireClient {

    private static final Identifier TEXTURE = Front.id("textures/environment/storm_cloud.png");
    private static final RenderType SMOKE = RenderTypes.entityTranslucent(TEXTURE, false);

    /** Fade-out span once a fire stops being updated, after a short grace period. */
    private static final int STALE_TICKS = 100;
    private static final Map<Integer, WildfirePayload> FIRES = new HashMap<>();
    private static final Map<Integer, Long> SEEN = new HashMap<>();
    private static final RandomSource RANDOM = RandomSource.create();

    /** Eased wildfire haze 0..1, from the nearest fire. */
    private static float haze;

    private WildfireClient() {
    }

    public static void update(WildfirePayload payload) {
        FIRES.put(payload.id(), payload);
        Minecraft mc = Minecraft.getInstance();
        // With no level the time is recorded as 0. Once game time passes 140, such a fire reads as
        // stale and is dropped on the next tick.
        SEEN.put(payload.id(), mc.level != null ? mc.level.getGameTime() : 0L);
    }

    public static void reset() {
        FIRES.clear();
        SEEN.clear();
        haze = 0f;
    }

    /**
     * The wildfire haze 0..1: eased toward the strongest fire within reach,
     * weighted by the player's proximity to it. Zero with none alight.
     */
    public static float haze() {
        return haze;
    }

    /** 0..1 presence: 1 while the fire advertises, fading out once it stops. */
    private static float presence(int id, long now) {
        // A fire with no recorded time counts as just seen.
        long seen = SEEN.getOrDefault(id, now);
        // 40-tick grace, then a linear fade over STALE_TICKS; 90 ticks without an update gives 0.5
        // and 140 gives 0.
        return Mth.clamp(1f - (now - seen - 40L) / (float) STALE_TICKS, 0f, 1f);
    }

    /**
     * Drops fires that have faded out, eases {@link #haze} toward the
     * strongest advertised fire within reach, and drifts ash around the
     * player while the haze is up.
     */
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) {
            haze = 0f;
            return;
        }
        long now = level.getGameTime();
        // Faded fires go first and SEEN is then pruned to match. presence reads SEEN, so the order
        // matters.
        FIRES.keySet().removeIf(id -> presence(id, now) <= 0f);
        SEEN.keySet().retainAll(FIRES.keySet());

        float target = 0f;
        for (WildfirePayload fire : FIRES.values()) {
            double dx = player.getX() - fire.x();
            double dz = player.getZ() - fire.z();
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Haze reaches 120 blocks past the fire's own radius.
            double reach = fire.radius() + 120.0d;
            if (dist < reach) {
                // Proximity times strength times 0.7 times presence, and the strongest fire wins.
                target = Math.max(target, (float) (1.0d - dist / reach)
                        * fire.strength() * 0.7f * presence(fire.id(), now));
            }
        }
        haze += (target - haze) * 0.03f;

        if (haze > 0.05f) {
            int count = (int) (haze * 16f);
            for (int i = 0; i < count; i++) {
                level.addParticle(ParticleTypes.ASH,
                        player.getX() + (RANDOM.nextDouble() - 0.5d) * 24.0d,
                        player.getY() + RANDOM.nextDouble() * 10.0d,
                        player.getZ() + (RANDOM.nextDouble() - 0.5d) * 24.0d,
                        0.0d, -0.01d, 0.0d);
            }
        }
    }

    public static void submit(SubmitNodeCollector collector, PoseStack poseStack, Vec3 cam, float time) {
        if (FIRES.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        long now = mc.level.getGameTime();
        float keep = mc.options.getEffectiveRenderDistance() * 16.0f * 0.8f;
        int segments = Math.max(10, (int) (18 * FrontConfig.CLIENT.phenomenonDetail.get()));

        // Plumes lean downwind, more so in stronger wind.
        float windX = ClientWeatherState.current().windX();
        float windZ = ClientWeatherState.current().windZ();
        float wind = (float) Math.sqrt(windX * windX + windZ * windZ);
        // Below wind 0.1 the direction is unreliable, so plumes lean toward +X by default.
        float leanX = wind > 0.1f ? windX / wind : 1f;
        float leanZ = wind > 0.1f ? windZ / wind : 0f;
        // Lean is 0.3 in calm air and grows by 0.1 per unit of wind up to 1.5; wind 5 gives 0.8.
        float lean = Math.min(1.5f, 0.3f + wind / 10f);

        for (WildfirePayload fire : FIRES.values()) {
            float presence = presence(fire.id(), now);
            double dx = fire.x() - cam.x;
            double dz = fire.z() - cam.z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            float scale = dist > keep ? (float) (keep / dist) : 1f;

            poseStack.pushPose();
            poseStack.translate((float) dx * scale, (float) (fire.y() - cam.y) * scale, (float) dz * scale);
            poseStack.scale(scale, scale, scale);
            collector.submitCustomGeometry(poseStack, SMOKE, (pose, buffer) ->
                    plume(buffer, pose, segments, fire.radius(), fire.strength() * presence, time,
                            leanX * lean, leanZ * lean));
            poseStack.popPose();
        }
    }

    /** A tall plume widening with height: hot glow at the base fading through smoke to clear, all curling. */
    private static void plume(VertexConsumer buffer, PoseStack.Pose pose, int segments,
                              float radius, float strength, float time,
                              float leanX, float leanZ) {
        int layers = 14;
        // Ranges from 70 at zero strength to 180 at strength 1.
        float height = 70.0f + 110.0f * strength;
        int light = 15728880;
        int glow = ARGB.color((int) (235.0f * strength), 190, 96, 40);
        int smoke = ARGB.color((int) (225.0f * strength), 84, 76, 70);
        int thin = ARGB.color(0, 110, 102, 96);

        for (int i = 0; i < layers; i++) {
            float t0 = (float) i / layers;
            float t1 = (float) (i + 1) / layers;
            // Plume widens steadily with height, billowing.
            float r0 = (radius * 0.6f + 8f) * (0.7f + 1.6f * t0)
                    * (1f + 0.1f * Quads.wave(time * 0.01f + i, t0 * 4f));
            float r1 = (radius * 0.6f + 8f) * (0.7f + 1.6f * t1)
                    * (1f + 0.1f * Quads.wave(time * 0.01f + i + 1f, t1 * 4f));
            float y0 = t0 * height;
            float y1 = t1 * height;
            // Blends glow into smoke over the bottom 15%, then smoke into the transparent top.
            int c0 = t0 < 0.15f ? Quads.lerp(t0 / 0.15f, glow, smoke) : Quads.lerp((t0 - 0.15f) / 0.85f, smoke, thin);
            int c1 = t1 < 0.15f ? Quads.lerp(t1 / 0.15f, glow, smoke) : Quads.lerp((t1 - 0.15f) / 0.85f, smoke, thin);
            float spin = time * 0.003f + i * 0.5f;
            // Centres shift by lean times height, so the plume bends linearly. At lean 0.8, a
            // 180-high plume's top sits 144 blocks downwind.
            Quads.band(buffer, pose, segments,
                    leanX * y0, leanZ * y0, y0, r0,
                    leanX * y1, leanZ * y1, y1, r1,
                    spin, spin + 0.2f, 3f,
                    t0 * 2f - time * 0.004f, t1 * 2f - time * 0.004f,
                    c0, c1, light);
        }
    }
}
