// Stand-in for Minecraft's net.minecraft.advancements.CriteriaTriggers.
package net.minecraft.advancements;

import net.minecraft.advancements.criterion.ImpossibleTrigger;
import net.minecraft.advancements.criterion.InventoryChangeTrigger;
import net.minecraft.advancements.criterion.PlayerTrigger;
import net.minecraft.server.level.ServerPlayer;

public final class CriteriaTriggers {
    public static final ImpossibleTrigger IMPOSSIBLE = new ImpossibleTrigger();
    public static final PlayerTrigger TICK = new PlayerTrigger();
    public static final InventoryChangeTrigger INVENTORY_CHANGED = new InventoryChangeTrigger();

    private CriteriaTriggers() {
    }

    /**
     * Grants {@code player} every criterion of {@code advancements} whose condition now holds. The
     * server calls this for each player every tick (this is how tick and inventory criteria fire).
     */
    public static void check(ServerPlayer player, Iterable<AdvancementHolder> advancements) {
        for (AdvancementHolder holder : advancements) {
            AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
            if (progress.isDone()) continue;
            for (String name : progress.getRemainingCriteria()) {
                if (holder.value().criteria().get(name).triggerInstance().matches(player)) {
                    player.getAdvancements().award(holder, name);
                }
            }
        }
    }
}
