// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootPool.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

/** Rolled {@code rolls} times; each roll draws one of {@code entries} by weight, when all {@code conditions} hold. */
public record LootPool(NumberProvider rolls, List<Map<String, Object>> entries, List<Map<String, Object>> conditions) {
    public static Builder lootPool() { return new Builder(); }

    /**
     * Has no bonus rolls or pool functions, which Minecraft's builder offers, and keeps entries
     * and conditions as raw JSON maps instead of built loot objects.
     */
    public static class Builder {
        private NumberProvider rolls = ConstantValue.exactly(1);
        private final List<Map<String, Object>> entries = new ArrayList<>(), conditions = new ArrayList<>();

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolSingletonContainer.Builder<?> entry) { return add(entry.build()); }

        /** Adds an entry given as JSON. */
        public Builder add(Map<String, Object> entry) {
            entries.add(entry);
            return this;
        }

        public Builder when(Map<String, Object> condition) {
            conditions.add(condition);
            return this;
        }

        public LootPool build() { return new LootPool(rolls, List.copyOf(entries), List.copyOf(conditions)); }
    }
}
