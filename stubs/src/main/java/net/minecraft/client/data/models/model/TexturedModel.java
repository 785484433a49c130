// Stand-in for Minecraft's net.minecraft.client.data.models.model.TexturedModel.
package net.minecraft.client.data.models.model;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** A template with the textures for one block. */
public record TexturedModel(TextureMapping mapping, ModelTemplate template) {
    public interface Provider {
        TexturedModel get(Block block);

        default Identifier create(Block block, BiConsumer<Identifier, Object> out) { return get(block).create(block, out); }
    }

    static Provider provider(ModelTemplate template, Function<Block, TextureMapping> textures) {
        return block -> new TexturedModel(textures.apply(block), template);
    }

    public static final Provider CUBE = provider(ModelTemplates.CUBE_ALL,
            b -> new TextureMapping().put(TextureSlot.ALL, TextureMapping.getBlockTexture(b)));
    public static final Provider CUBE_TOP_BOTTOM = provider(ModelTemplates.CUBE_BOTTOM_TOP, b -> new TextureMapping()
            .put(TextureSlot.TOP, TextureMapping.getBlockTexture(b, "_top"))
            .put(TextureSlot.BOTTOM, TextureMapping.getBlockTexture(b, "_bottom"))
            .put(TextureSlot.SIDE, TextureMapping.getBlockTexture(b, "_side")));

    /**
     * Works on a copy and returns a new model, unlike Minecraft, which updates this model's own
     * mapping and returns this model.
     */
    public TexturedModel updateTextures(Consumer<TextureMapping> update) {
        TextureMapping m = mapping.copy();
        update.accept(m);
        return new TexturedModel(m, template);
    }

    public Identifier create(Block block, BiConsumer<Identifier, Object> out) { return template.create(block, mapping, out); }

    public Identifier createWithSuffix(Block block, String suffix, BiConsumer<Identifier, Object> out) {
        return template.createWithSuffix(block, suffix, mapping, out);
    }
}
