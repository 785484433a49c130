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
     * {@code trigger} fired for {@code player}: grants every criterion of the server's advancements on
     * that trigger whose condition now holds (tick each player tick, inventory_changed on a change).
     */
    public static void check(ServerPlayer player, CriterionTrigger<?> trigger) {
        for (AdvancementHolder holder : player.getServer().getAdvancements().getAllAdvancements()) {
            AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
            if (progress.isDone()) continue;
            for (String name : progress.getRemainingCriteria()) {
                Criterion<?> c = holder.value().criteria().get(name);
                if (c.trigger() == trigger && c.triggerInstance().matches(player)) {
                    player.getAdvancements().award(holder, name);
                }
            }
        }
    }
}
