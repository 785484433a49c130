/*
 * Creates nine particle types through one deferred register under the torlaria namespace, and each
 * public holder resolves to its type only after PARTICLES is attached to a mod event bus and
 * registration has run. The constructor flag decides whether a type overrides the client particle
 * limiter: cloud wisps, sea spray, embers and sand billows pass true, and the other five pass
 * false.
 */
package com.torlaria.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Particle types for the atmosphere renderers, registered on both sides.
 *
 * <p>All particle types are simple (no per-particle data).
 */
public final class FrontParticles {
    /**
     * No instances: the class only holds static registry fields, and loading it runs every
     * register call below.
     */
    private FrontParticles() {}

    /**
     * Declared before the holders because static fields initialize in textual order, so placing it
     * lower would leave PARTICLES null when the first register call runs. Each supplier runs once,
     * during the particle-type registry event.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "torlaria");

    /** Rain streaks. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> RAIN_STREAK =
            PARTICLES.register("rain_streak", () -> new SimpleParticleType(false));

    /** Snow flakes. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SNOW_FLAKE =
            PARTICLES.register("snow_flake", () -> new SimpleParticleType(false));

    /** Hail stones. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HAIL_STONE =
            PARTICLES.register("hail_stone", () -> new SimpleParticleType(false));

    /** Dust motes. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DUST_MOTE =
            PARTICLES.register("dust_mote", () -> new SimpleParticleType(false));

    /** Cloud wisps. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CLOUD_WISP =
            PARTICLES.register("cloud_wisp", () -> new SimpleParticleType(true));

    /** Debris chips. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DEBRIS_CHIP =
            PARTICLES.register("debris_chip", () -> new SimpleParticleType(false));

    /** Sea spray. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SEA_SPRAY =
            PARTICLES.register("sea_spray", () -> new SimpleParticleType(true));

    /** Embers. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> EMBER =
            PARTICLES.register("ember", () -> new SimpleParticleType(true));

    /** Sand billows. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SAND_BILLOW =
            PARTICLES.register("sand_billow", () -> new SimpleParticleType(true));
}
