// Stand-in for Minecraft's net.minecraft.advancements.CriterionTriggerInstance.
package net.minecraft.advancements;

import net.minecraft.server.level.ServerPlayer;

/** The condition a criterion's trigger checks. */
public interface CriterionTriggerInstance {
    /** Whether the condition holds for {@code player} now. */
    boolean matches(ServerPlayer player);
}
