// Stand-in for Minecraft's net.minecraft.client.data.models.model.TextureMapping.
package net.minecraft.client.data.models.model;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Which texture fills each slot of a model. */
public class TextureMapping {
    final Map<TextureSlot, Material> slots = new LinkedHashMap<>();

    public TextureMapping put(TextureSlot slot, Material texture) {
        slots.put(slot, texture);
        return this;
    }

    TextureMapping copy() {
        TextureMapping m = new TextureMapping();
        m.slots.putAll(slots);
        return m;
    }

    public static Material getBlockTexture(Block block) { return getBlockTexture(block, ""); }

    public static Material getBlockTexture(Block block, String suffix) { return new Material(prefixed(DataProvider.idOf(block), "block/", suffix)); }

    static Identifier prefixed(Identifier id, String prefix, String suffix) {
        return Identifier.fromNamespaceAndPath(id.getNamespace(), prefix + id.getPath() + suffix);
    }

    /** The slots as written in a model file: slot name to texture id. */
    Map<String, Object> json() {
        Map<String, Object> m = new LinkedHashMap<>();
        slots.forEach((s, t) -> m.put(s.name(), t.texture().toString()));
        return m;
    }
}
