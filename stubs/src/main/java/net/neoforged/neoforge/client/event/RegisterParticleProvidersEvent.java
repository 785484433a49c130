// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.neoforged.bus.api.Event;

/** Mod-bus event binding particle types to the providers the client level creates particles with. */
public class RegisterParticleProvidersEvent extends Event {
    public static final Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new HashMap<>();

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
                                                             Function<SpriteSet, ParticleProvider<T>> registration) {
        // Kept in a static map; NeoForge hands it to the particle engine, which loads the sprites.
        PROVIDERS.put(type, registration.apply(new SpriteSet(String.valueOf(type))));
    }
}
