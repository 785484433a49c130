// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

/** Mod-bus event, posted once per registry; DeferredRegisters put their entries into it. */
public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    /** Launcher: posts one event per built-in registry, in their order (blocks before items...). */
    public static void postAll(IEventBus modBus) {
        for (Registry<?> r : BuiltInRegistries.REGISTRY.stream().toList()) modBus.post(new RegisterEvent(r));
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.key();
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier id, Supplier<T> value) {
        if (key.equals(registry.key())) Registry.register((Registry<T>) registry, id, value.get());
    }
}
