// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

/** One player's progress on one advancement: which of its criteria were granted (and when, in ms). */
public class AdvancementProgress {
    private final Map<String, Long> criteria = new LinkedHashMap<>();

    public AdvancementProgress(Advancement advancement) {
        for (String name : advancement.criteria().keySet()) criteria.put(name, null);
    }

    /** Marks the criterion done; false when it is unknown or was already done. */
    public boolean grantProgress(String criterion) {
        if (!criteria.containsKey(criterion) || criteria.get(criterion) != null) return false;
        criteria.put(criterion, System.currentTimeMillis());
        return true;
    }

    public boolean isDone() {
        return !criteria.isEmpty() && !criteria.containsValue(null);
    }

    public Iterable<String> getRemainingCriteria() {
        return criteria.keySet().stream().filter(k -> criteria.get(k) == null).toList();
    }

}
