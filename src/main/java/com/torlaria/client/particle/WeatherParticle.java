package com.torlaria.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * Weather grains — rain streaks, snowflakes, hailstones, dust motes, billowing cloud wisps,
 * storm debris chips, spray drops, embers and sand billows. Each is a camera-facing particle
 * with its own physical behaviour, tuned by a {@link Spec}.
 *
 * <p>Grains take the level light at their position; only kinds flagged {@code glow} render at
 * full brightness.</p>
 */
public class WeatherParticle extends SingleQuadParticle {

    /** Tuning profile for one grain kind. */
    public record Spec(float gravity, float friction, float size, int minLife, int maxLife,
                       boolean translucent, float startAlpha, boolean fadeOut, float growth,
                       float r, float g, float b, boolean glow) {}

    /**
     * Field order is gravity, friction, size, minLife, maxLife, translucent, startAlpha, fadeOut,
     * growth, r, g, b, glow. A negative gravity makes the grain rise, as the cloud wisp, ember and
     * sand billow do.
     */
    public static final Spec RAIN_STREAK = new Spec(1.20F, 0.980F, 0.080F, 8, 14,
            true, 0.70F, false, 0.0F, 0.75F, 0.82F, 0.95F, false);
    public static final Spec SNOW_FLAKE = new Spec(0.050F, 0.970F, 0.090F, 60, 120,
            false, 1.00F, true, 0.0F, 0.95F, 0.97F, 1.00F, false);
    public static final Spec HAIL_STONE = new Spec(0.900F, 0.900F, 0.070F, 20, 40,
            false, 1.00F, false, 0.0F, 0.94F, 0.97F, 1.00F, false);
    public static final Spec DUST_MOTE = new Spec(0.010F, 0.960F, 0.120F, 40, 80,
            true, 0.80F, true, 0.0F, 0.84F, 0.72F, 0.52F, false);
    public static final Spec CLOUD_WISP = new Spec(-0.005F, 0.960F, 0.350F, 40, 90,
            true, 0.50F, true, 0.010F, 0.97F, 0.97F, 0.98F, false);
    public static final Spec DEBRIS_CHIP = new Spec(0.600F, 0.970F, 0.100F, 30, 60,
            false, 1.00F, false, 0.0F, 0.45F, 0.40F, 0.35F, false);
    public static final Spec SEA_SPRAY = new Spec(0.350F, 0.950F, 0.300F, 20, 45,
            true, 0.85F, true, 0.030F, 0.93F, 0.97F, 1.00F, false);
    /** Ember — the one grain that glows; it drifts slowly upward as it fades. */
    public static final Spec EMBER = new Spec(-0.020F, 0.960F, 0.070F, 25, 60,
            true, 1.00F, true, 0.0F, 1.00F, 0.62F, 0.20F, true);
    /** Sand billow — a large, slow tan haze that swirls up and swells rather than settles. */
    public static final Spec SAND_BILLOW = new Spec(-0.004F, 0.970F, 0.900F, 40, 80,
            true, 0.60F, true, 0.050F, 0.78F, 0.60F, 0.40F, false);

    private final Spec spec;
    private final SpriteSet sprites;

    public WeatherParticle(ClientLevel level, double x, double y, double z,
                           double xd, double yd, double zd, Spec spec, SpriteSet sprites,
                           RandomSource random) {
        super(level, x, y, z, sprites.first());
        this.spec = spec;
        this.sprites = sprites;
        this.gravity = spec.gravity();
        this.friction = spec.friction();
        // Only x and z get jitter, at most ±0.01 per axis. Vertical motion comes solely from the
        // caller's yd plus gravity.
        this.xd = xd + (random.nextFloat() - 0.5F) * 0.020F;
        this.yd = yd;
        this.zd = zd + (random.nextFloat() - 0.5F) * 0.020F;
        // Size varies from 0.8× to 1.2× of the spec. For example, a rain streak's 0.080 becomes
        // 0.064–0.096.
        this.quadSize = spec.size() * (0.8F + random.nextFloat() * 0.4F);
        // The lifetime falls in [minLife, maxLife). For example, a rain streak lives 8–13 ticks.
        // The max(1, …) keeps the nextInt bound positive, so a spec with equal min and max lives
        // exactly minLife.
        this.lifetime = spec.minLife() + random.nextInt(Math.max(1, spec.maxLife() - spec.minLife()));
        setColor(spec.r(), spec.g(), spec.b());
        setAlpha(spec.startAlpha());
        setSpriteFromAge(sprites);
    }

    @Override
    protected int getLightCoords(float partialTick) {
        // Glowing grains render at full brightness; the rest take the light where they drift.
        return spec.glow() ? 0xF000F0 : super.getLightCoords(partialTick);
    }

    public SingleQuadParticle.Layer getLayer() {
        return spec.translucent() ? SingleQuadParticle.Layer.TRANSLUCENT : SingleQuadParticle.Layer.OPAQUE;
    }

    @Override
    public void tick() {
        super.tick();
        // The sprite is re-picked every tick so the animation frame follows the age that
        // super.tick just advanced.
        setSpriteFromAge(sprites);
        if (spec.fadeOut()) {
            // Alpha falls linearly to zero over the lifetime. For example, a dust mote at age 20
            // of 40 has 0.80 × 0.5 = 0.40.
            setAlpha(spec.startAlpha() * (1.0F - (float) this.age / (float) this.lifetime));
        }
        // Growth is added every tick with no cap. For example, a sand billow at 0.05 per tick
        // gains up to 4.0 over 80 ticks.
        this.quadSize += spec.growth();
        // This is an identity check, so only the shared RAIN_STREAK instance is removed on
        // landing. An equal Spec built elsewhere keeps sliding.
        if (this.onGround && spec == RAIN_STREAK) {
            this.remove();
        }
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Spec spec;

        public Provider(SpriteSet sprites, Spec spec) {
            this.sprites = sprites;
            this.spec = spec;
        }

        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level,
                                       double x, double y, double z, double xd, double yd, double zd,
                                       RandomSource random) {
            return new WeatherParticle(level, x, y, z, xd, yd, zd, spec, sprites, random);
        }
    }
}
