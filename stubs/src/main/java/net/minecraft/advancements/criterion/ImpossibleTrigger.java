// Stand-in for Minecraft's net.minecraft.advancements.criterion.ImpossibleTrigger.
package net.minecraft.advancements.criterion;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

/** Never fires: its criteria are granted from code only. */
public class ImpossibleTrigger implements CriterionTrigger<ImpossibleTrigger.TriggerInstance> {
    public record TriggerInstance() implements CriterionTriggerInstance {
        @Override
        public boolean matches(ServerPlayer player) {
            return false;
        }
    }
}
