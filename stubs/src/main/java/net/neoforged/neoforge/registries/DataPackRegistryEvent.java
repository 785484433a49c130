// Stand-in for NeoForge's net.neoforged.neoforge.registries.DataPackRegistryEvent.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public abstract class DataPackRegistryEvent extends Event {
    /** Mod-bus event: collects the datapack registries the launcher then creates and fills from data. */
    public static class NewRegistry extends DataPackRegistryEvent {
        public record Entry<T>(ResourceKey<Registry<T>> key, Codec<T> codec) {}

        private final List<Entry<?>> registries = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {
            registries.add(new Entry<>(key, codec));
        }

        public List<Entry<?>> getRegistries() {
            return registries;
        }
    }
}
