// Stand-in for Minecraft's net.minecraft.advancements.criterion.InventoryChangeTrigger.
package net.minecraft.advancements.criterion;

import java.util.List;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** Fires when the player's inventory holds every one of the listed items. */
public class InventoryChangeTrigger implements CriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    /**
     * Holds only the listed items; Minecraft's instance also carries player and slot-count
     * conditions, which this stub does not have.
     */
    public record TriggerInstance(List<Item> items) implements CriterionTriggerInstance {
        public static Criterion<TriggerInstance> hasItems(ItemLike... items) {
            return CriteriaTriggers.INVENTORY_CHANGED.createCriterion(
                    new TriggerInstance(java.util.Arrays.stream(items).map(ItemLike::asItem).toList()));
        }

        @Override
        public boolean matches(ServerPlayer player) {
            // Looks for each item anywhere in the inventory, with no slot-count check.
            return items.stream().allMatch(item -> player.getInventory().contains(s -> s.is(item)));
        }
    }
}
