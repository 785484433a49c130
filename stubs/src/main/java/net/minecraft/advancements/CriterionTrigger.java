// Stand-in for Minecraft's net.minecraft.advancements.CriterionTrigger.
package net.minecraft.advancements;

/** Something that happens to a player and may meet criteria using it. */
public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    default Criterion<T> createCriterion(T instance) {
        return new Criterion<>(this, instance);
    }
}
