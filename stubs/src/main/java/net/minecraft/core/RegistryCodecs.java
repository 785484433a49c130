// Stand-in for Minecraft's net.minecraft.core.RegistryCodecs.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {}

    /**
     * A tag encodes as "#namespace:path", a listed set as a list of ids. Decoding resolves ids in the registry found
     * by key in BuiltInRegistries.REGISTRY (where data-pack registries must be registered to be decodable).
     */
    @SuppressWarnings("unchecked")
    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> key) {
        return Codec.of(set -> {
            if (set instanceof HolderSet.Named<E> n) return StringTag.valueOf("#" + n.key().location());
            ListTag l = new ListTag();
            for (Holder<E> h : set) l.add(StringTag.valueOf(h.unwrapKey()
                    .orElseThrow(() -> new IllegalArgumentException("Unregistered element " + h.value()))
                    .identifier().toString()));
            return l;
        }, t -> {
            Registry<E> reg = (Registry<E>) BuiltInRegistries.REGISTRY.getValue(key.identifier());
            if (reg == null) throw new IllegalArgumentException("Unknown registry " + key);
            if (t instanceof StringTag s && s.value().startsWith("#"))
                return reg.getOrThrow(TagKey.create(key, Identifier.parse(s.value().substring(1))));
            List<Holder<E>> out = new ArrayList<>();
            for (Tag e : t instanceof ListTag l ? l : List.of(t))
                out.add(reg.getOrThrow(ResourceKey.create(key, Identifier.parse(Codec.STRING.decode(e)))));
            return HolderSet.direct(out);
        });
    }
}
