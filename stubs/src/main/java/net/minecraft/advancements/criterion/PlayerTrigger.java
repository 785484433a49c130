// Stand-in for Minecraft's net.minecraft.advancements.criterion.PlayerTrigger.
package net.minecraft.advancements.criterion;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

/** Fires on a player's tick. */
public class PlayerTrigger implements CriterionTrigger<PlayerTrigger.TriggerInstance> {
    public record TriggerInstance() implements CriterionTriggerInstance {
        public static Criterion<TriggerInstance> tick() {
            return CriteriaTriggers.TICK.createCriterion(new TriggerInstance());
        }

        @Override
        public boolean matches(ServerPlayer player) {
            // Always true here, whereas Minecraft's instance can carry a player condition that
            // must also hold.
            return true;
        }
    }
}
