// Stand-in for Minecraft's net.minecraft.client.data.models.model.ModelTemplate.
package net.minecraft.client.data.models.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** A model file shape: parent, required texture slots, name suffix and (for built templates) elements. */
public class ModelTemplate {
    final Optional<Identifier> parent;
    final String suffix;
    final Set<TextureSlot> required;
    final List<Object> elements;

    public ModelTemplate(Optional<Identifier> parent, String suffix, Set<TextureSlot> required, List<Object> elements) {
        this.parent = parent;
        this.suffix = suffix;
        this.required = new LinkedHashSet<>(required);
        this.elements = new ArrayList<>(elements);
    }

    public Identifier create(Block block, TextureMapping textures, BiConsumer<Identifier, Object> out) {
        return createWithSuffix(block, suffix, textures, out);
    }

    public Identifier createWithSuffix(Block block, String suffix, TextureMapping textures, BiConsumer<Identifier, Object> out) {
        return create(TextureMapping.prefixed(DataProvider.idOf(block), "block/", suffix), textures, out);
    }

    /** Writes model {@code id}; every required slot must be filled. */
    public Identifier create(Identifier id, TextureMapping textures, BiConsumer<Identifier, Object> out) {
        // Only a slot put directly counts, unlike Minecraft, where a slot can also be filled
        // through its parent slot.
        for (TextureSlot s : required)
            if (!textures.slots.containsKey(s)) throw new IllegalStateException("Model " + id + " is missing texture " + s.name());
        // Every slot the mapping holds is written, unlike Minecraft, which writes only the
        // template's required and forced slots.
        Map<String, Object> textureJson = textures.json();
        out.accept(id, DataProvider.obj("parent", parent.orElse(null), "textures", textureJson.isEmpty() ? null : textureJson,
                "elements", elements.isEmpty() ? null : elements));
        return id;
    }
}
