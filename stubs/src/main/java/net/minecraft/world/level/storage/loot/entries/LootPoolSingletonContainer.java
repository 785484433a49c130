// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.data.DataProvider;

/** A pool entry giving one result, drawn by weight among the pool's entries. */
public final class LootPoolSingletonContainer {
    private LootPoolSingletonContainer() {}

    public static class Builder<T> {
        private final Map<String, Object> json;
        private final List<Object> functions = new ArrayList<>(), conditions = new ArrayList<>();

        Builder(Map<String, Object> json) {
            this.json = json;
            json.put("weight", 1);
        }

        public Builder<T> setWeight(int weight) {
            json.put("weight", weight);
            return this;
        }

        /** Adds a loot function (JSON), applied to the result in order. */
        public Builder<T> apply(Map<String, Object> function) {
            functions.add(function);
            return this;
        }

        /** Adds a condition (JSON) that must hold for this entry to be chosen. */
        public Builder<T> when(Map<String, Object> condition) {
            conditions.add(condition);
            return this;
        }

        public Map<String, Object> build() {
            Map<String, Object> m = DataProvider.obj();
            m.putAll(json);
            if (!functions.isEmpty()) m.put("functions", List.copyOf(functions));
            if (!conditions.isEmpty()) m.put("conditions", List.copyOf(conditions));
            return m;
        }
    }
}
