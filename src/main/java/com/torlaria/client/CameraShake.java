package com.torlaria.client;

import com.torlaria.FrontConfig;
import com.torlaria.client.render.Quads;
import com.torlaria.entity.FireWhirlEntity;
import com.torlaria.entity.HaboobEntity;
import com.torlaria.entity.MeteorEntity;
import com.torlaria.entity.TornadoEntity;
import com.torlaria.entity.TsunamiEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;

/**
 * Phenomena-driven camera shake. Nearby phenomena (tornadoes, tsunamis, haboob walls, fire
 * whirls, meteors, fresh lightning) plus earthquake and volcano rumble contribute a shake
 * amplitude, which this ticks into a single decaying value exposed as yaw, pitch and roll offsets.
 */
public final class CameraShake {
    /**
     * One value shared by all callers; it is reset to zero whenever there is no level or player.
     */
    private static float amplitude;

    private CameraShake() {
    }

    public static void tick(Minecraft mc) {
        Player player = mc.player;
        if (mc.level == null || player == null) {
            amplitude = 0.0F;
            return;
        }

        float target = 0.0F;
        for (Entity e : mc.level.entitiesForRendering()) {
            double dist = Math.sqrt(e.distanceToSqr(player));
            // For example, radius 10 is felt out to 90 blocks, and rating 2 gives a factor of 0.75
            // on strength.
            if (e instanceof TornadoEntity t) {
                // Bigger, stronger and higher-rated funnels are felt further and harder.
                target = Math.max(target, falloff(dist, 30 + t.radius() * 6) * t.strength() * (0.35F + 0.2F * t.rating()));
            } else if (e instanceof TsunamiEntity w && w.phase() >= TsunamiEntity.APPROACH) {
                // Scales with wave height; a breaking wave (phase 2) shakes at full strength.
                float breaking = w.phase() == TsunamiEntity.RUNUP ? 1.0F : 0.4F;
                // Only phase 1 and up shake. Height 10 reaches 130 blocks; point-blank it gives
                // 0.7 when breaking and 0.28 otherwise.
                target = Math.max(target, falloff(dist, 50 + w.waveHeight() * 8) * w.waveHeight() * 0.07F * breaking);
            } else if (e instanceof HaboobEntity h) {
                // Measured from the wall line, not its centre; outside the wall's width the
                // distance is MAX_VALUE, which falloff turns into zero.
                target = Math.max(target, 0.15F * falloff(distanceToWall(h, player), 40));
            } else if (e instanceof FireWhirlEntity f) {
                // Follows the whirl's life envelope.
                target = Math.max(target, falloff(dist, 24) * 0.12F * FireWhirlEntity.envelope(f.life()));
            } else if (e instanceof MeteorEntity m) {
                target = Math.max(target, falloff(dist, 160) * (0.15F + m.size() * 0.04F));
            } else if (e instanceof LightningBolt && e.tickCount < 6) {
                // A sharp kick during the first ticks of a lightning strike.
                target = Math.max(target, falloff(dist, 48) * 1.2F);
            }
        }

        // Continuous rumble inputs are refreshed every tick.
        target = Math.max(target, EarthquakeClient.shaking() * 3.5F);
        target = Math.max(target, VolcanoClient.shake());
        // The config factor scales every source, earthquake and volcano included.
        target *= FrontConfig.CLIENT.cameraShake.get().floatValue();

        // Exponential decay: transient kicks ring out, sustained inputs hold.
        amplitude = Math.max(target, amplitude * 0.90F);
        // At 0.9 per tick an amplitude of 1.0 halves in about 6.6 ticks and falls below this
        // cut-off after about 59.
        if (amplitude < 0.002F) amplitude = 0.0F;
    }

    private static float falloff(double dist, float range) {
        // Linear from 1 at distance 0 down to 0 at range, never negative; 15 blocks of a 30-block
        // range gives 0.5.
        return dist >= range ? 0.0F : (float) (1.0 - dist / range);
    }

    /** Distance from the player to a haboob along its heading, or {@link Double#MAX_VALUE} when the
     * player is outside the wall's width. */
    private static double distanceToWall(HaboobEntity wall, Player player) {
        double yaw = Math.toRadians(wall.heading());
        // The heading is in degrees, and (-sin, cos) is the forward vector in Minecraft's yaw
        // convention.
        double dx = -Math.sin(yaw);
        double dz = Math.cos(yaw);
        double rx = player.getX() - wall.getX();
        double rz = player.getZ() - wall.getZ();
        // along is the offset along the heading and across is the offset perpendicular to it.
        double along = rx * dx + rz * dz;
        double across = -rx * dz + rz * dx;
        // Only a player within the wall's width feels it.
        if (Math.abs(across) > wall.wallWidth() * 0.5) return Double.MAX_VALUE;
        return Math.abs(along);
    }

    /** A one-off shake kick. Decays through the same filter. */
    public static void impulse(float strength) {
        // Only ever raises the amplitude, scaled by the same config factor as tick.
        amplitude = Math.max(amplitude, strength * FrontConfig.CLIENT.cameraShake.get().floatValue());
    }

    public static float amplitude() {
        return amplitude;
    }

    /** Roll, a smooth wave scaled by the current amplitude. */
    public static float roll(float time) {
        // Each axis uses its own frequency and phase, so the three offsets never move in lockstep.
        return amplitude * 1.5F * Quads.wave(time * 0.7F, 7.7F);
    }

    public static float yaw(float time) {
        return amplitude * 1.2F * Quads.wave(time * 0.9F, 1.3F);
    }

    public static float pitch(float time) {
        return amplitude * Quads.wave(time * 1.1F, 4.2F);
    }
}
