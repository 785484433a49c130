// Stand-in for NeoForge's net.neoforged.neoforge.client.model.generators.template.ExtendedModelTemplateBuilder.
package net.neoforged.neoforge.client.model.generators.template;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.client.data.models.model.ModelTemplate;
import net.minecraft.client.data.models.model.TextureSlot;
import net.minecraft.resources.Identifier;

/** Builds a model template with its own elements (boxes). */
public class ExtendedModelTemplateBuilder {
    private Identifier parent;
    private String suffix = "";
    private final Set<TextureSlot> slots = new LinkedHashSet<>();
    private final List<Object> elements = new ArrayList<>();

    public static ExtendedModelTemplateBuilder builder() { return new ExtendedModelTemplateBuilder(); }

    public ExtendedModelTemplateBuilder parent(Identifier parent) {
        this.parent = parent;
        return this;
    }

    public ExtendedModelTemplateBuilder suffix(String suffix) {
        this.suffix = suffix;
        return this;
    }

    public ExtendedModelTemplateBuilder requiredTextureSlot(TextureSlot slot) {
        slots.add(slot);
        return this;
    }

    public ExtendedModelTemplateBuilder element(Consumer<ElementBuilder> element) {
        ElementBuilder b = new ElementBuilder();
        element.accept(b);
        elements.add(b.json());
        return this;
    }

    public ModelTemplate build() { return new ModelTemplate(Optional.ofNullable(parent), suffix, slots, elements); }
}
