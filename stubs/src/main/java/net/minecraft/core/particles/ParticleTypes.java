// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla particle types the mod uses, registered in BuiltInRegistries.PARTICLE_TYPE. */
public final class ParticleTypes {
    private ParticleTypes() {}

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), type);
    }

    private static SimpleParticleType simple(String name) { return register(name, new SimpleParticleType(false)); }

    /**
     * A plain ParticleType with no codec stands in here, while Minecraft's BLOCK type carries
     * codecs built from the block state.
     */
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new ParticleType<>(false));
    public static final ParticleType<BlockParticleOption> FALLING_DUST = register("falling_dust", new ParticleType<>(false));
    public static final SimpleParticleType LAVA = simple("lava");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType CAMPFIRE_SIGNAL_SMOKE = register("campfire_signal_smoke", new SimpleParticleType(true));
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", new SimpleParticleType(true));
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", new SimpleParticleType(true));
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType ASH = simple("ash");
    public static final SimpleParticleType WHITE_ASH = simple("white_ash");
    public static final SimpleParticleType SNOWFLAKE = simple("snowflake");
    public static final SimpleParticleType RAIN = simple("rain");
    public static final SimpleParticleType POOF = simple("poof");
}
