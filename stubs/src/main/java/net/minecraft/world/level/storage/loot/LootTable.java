// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

/** A loot table: its kind (e.g. "minecraft:chest") and its pools. */
public record LootTable(String type, List<LootPool> pools) {
    public static Builder lootTable() { return new Builder(); }

    public static class Builder {
        private final List<LootPool.Builder> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool);
            return this;
        }

        public LootTable build(String type) { return new LootTable(type, pools.stream().map(LootPool.Builder::build).toList()); }
    }
}
