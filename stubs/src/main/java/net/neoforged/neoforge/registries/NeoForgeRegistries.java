// Stand-in for NeoForge's net.neoforged.neoforge.registries.NeoForgeRegistries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * Only the attachment-type registry exists here, unlike NeoForge's full set.
 */
public final class NeoForgeRegistries {
    private NeoForgeRegistries() {}

    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = create("attachment_types");

    private static <T> Registry<T> create(String name) {
        ResourceKey<Registry<T>> key = ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", name));
        return Registry.register(BuiltInRegistries.REGISTRY, key.identifier(), new Registry<>(key));
    }
}
