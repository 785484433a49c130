// Stand-in for Minecraft's net.minecraft.client.data.models.EquipmentAssetProvider.
package net.minecraft.client.data.models;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.equipment.EquipmentAsset;

/** Writes "equipment/<asset>.json": the worn layers of each equipment asset. */
public abstract class EquipmentAssetProvider implements DataProvider {
    private final PackOutput output;

    protected EquipmentAssetProvider(PackOutput output) { this.output = output; }

    protected abstract void registerModels(BiConsumer<ResourceKey<EquipmentAsset>, EquipmentClientInfo> output);

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        Map<ResourceKey<EquipmentAsset>, EquipmentClientInfo> assets = new LinkedHashMap<>();
        registerModels((key, info) -> {
            if (assets.put(key, info) != null) throw new IllegalStateException("Duplicate equipment asset " + key.identifier());
        });
        return CompletableFuture.allOf(assets.entrySet().stream().map(e -> DataProvider.saveJson(cache, e.getValue(),
                output.json(PackOutput.Target.RESOURCE_PACK, "equipment", e.getKey().identifier()))).toArray(CompletableFuture[]::new));
    }

    @Override
    public String getName() { return "Equipment Asset Definitions"; }
}
