// Stand-in for Minecraft's net.minecraft.client.data.models.ItemModelGenerators.
package net.minecraft.client.data.models;

import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.client.data.models.model.ItemModelUtils;
import net.minecraft.client.data.models.model.ModelTemplate;
import net.minecraft.client.data.models.model.TextureMapping;
import net.minecraft.client.data.models.model.TextureSlot;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Item models and item definitions ("items/<name>.json") of a {@link ModelProvider}. */
public class ItemModelGenerators {
    public final BiConsumer<Item, Map<String, Object>> itemModelOutput;
    public final BiConsumer<Identifier, Object> modelOutput;

    public ItemModelGenerators(BiConsumer<Item, Map<String, Object>> itemModelOutput, BiConsumer<Identifier, Object> modelOutput) {
        this.itemModelOutput = itemModelOutput;
        this.modelOutput = modelOutput;
    }

    public void generateFlatItem(Item item, ModelTemplate template) {
        itemModelOutput.accept(item, ItemModelUtils.plainModel(createFlatItemModel(item, template)));
    }

    public Identifier createFlatItemModel(Item item, ModelTemplate template) { return createFlatItemModel(item, "", template); }

    /** Model "item/<name><suffix>" showing texture "item/<name><suffix>". */
    public Identifier createFlatItemModel(Item item, String suffix, ModelTemplate template) {
        Identifier id = DataProvider.idOf(item);
        Identifier model = Identifier.fromNamespaceAndPath(id.getNamespace(), "item/" + id.getPath() + suffix);
        return template.create(model, new TextureMapping().put(TextureSlot.LAYER0, new Material(model)), modelOutput);
    }
}
