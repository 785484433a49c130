// Stand-in for NeoForge's net.neoforged.neoforge.registries.DataPackRegistryEvent.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public abstract class DataPackRegistryEvent extends Event {
    /** Mod-bus event naming the mod's datapack registries; the launcher fills those from the mod's own providers. */
    public static class NewRegistry extends DataPackRegistryEvent {
        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {}
    }
}
