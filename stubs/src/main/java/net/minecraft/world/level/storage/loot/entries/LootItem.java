// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootItem.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.data.DataProvider;
import net.minecraft.world.level.ItemLike;

public final class LootItem {
    private LootItem() {}

    public static LootPoolSingletonContainer.Builder<?> lootTableItem(ItemLike item) {
        return new LootPoolSingletonContainer.Builder<>(DataProvider.obj("type", "minecraft:item", "name", DataProvider.idOf(item.asItem())));
    }
}
