// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.EmptyLootItem.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.data.DataProvider;

public final class EmptyLootItem {
    private EmptyLootItem() {}

    public static LootPoolSingletonContainer.Builder<?> emptyItem() {
        return new LootPoolSingletonContainer.Builder<>(DataProvider.obj("type", "minecraft:empty"));
    }
}
