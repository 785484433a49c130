// Stand-in for Minecraft's net.minecraft.client.data.models.ModelProvider.
package net.minecraft.client.data.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.data.models.blockstates.MultiVariantGenerator;
import net.minecraft.client.data.models.model.ItemModelUtils;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Writes block states ("blockstates/"), models ("models/") and item definitions ("items/") into the resource pack.
 * A block with a state but no item definition gets one showing its block model.
 */
public abstract class ModelProvider implements DataProvider {
    private final PackOutput output;
    private final String modId;

    protected ModelProvider(PackOutput output, String modId) {
        this.output = output;
        this.modId = modId;
    }

    protected abstract void registerModels(BlockModelGenerators blocks, ItemModelGenerators items);

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        Map<Identifier, Object> models = new LinkedHashMap<>();
        Map<Identifier, Object> states = new LinkedHashMap<>();
        Map<Identifier, Object> items = new LinkedHashMap<>();
        java.util.function.BiConsumer<Identifier, Object> modelOut = (id, json) -> {
            // An equal json under the same id is accepted here, whereas Minecraft's provider
            // throws on any second model with the same id.
            Object old = models.putIfAbsent(id, json);
            if (old != null && !old.equals(json)) throw new IllegalStateException("Duplicate model " + id);
        };
        registerModels(new BlockModelGenerators(state -> {
            if (states.put(DataProvider.idOf(state.block), state.json()) != null)
                throw new IllegalStateException("Duplicate block state " + DataProvider.idOf(state.block));
        }, modelOut), new ItemModelGenerators((Item item, Map<String, Object> model) -> {
            if (items.put(DataProvider.idOf(item), DataProvider.obj("model", model)) != null)
                throw new IllegalStateException("Duplicate item definition " + DataProvider.idOf(item));
        }, modelOut));
        // There is no check that every block and item of the mod got a block state and an item
        // definition; Minecraft's provider throws when one is missing.
        for (Identifier block : states.keySet()) {
            Identifier model = Identifier.fromNamespaceAndPath(block.getNamespace(), "block/" + block.getPath());
            if (models.containsKey(model)) items.putIfAbsent(block, DataProvider.obj("model", ItemModelUtils.plainModel(model)));
        }
        List<CompletableFuture<?>> writes = new ArrayList<>();
        models.forEach((id, json) -> writes.add(DataProvider.saveJson(cache, json, output.json(PackOutput.Target.RESOURCE_PACK, "models", id))));
        states.forEach((id, json) -> writes.add(DataProvider.saveJson(cache, json, output.json(PackOutput.Target.RESOURCE_PACK, "blockstates", id))));
        items.forEach((id, json) -> writes.add(DataProvider.saveJson(cache, json, output.json(PackOutput.Target.RESOURCE_PACK, "items", id))));
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() { return "Model Definitions - " + modId; }
}
