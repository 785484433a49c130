// Stand-in for Minecraft's net.minecraft.advancements.AdvancementType.
package net.minecraft.advancements;

public enum AdvancementType {
    TASK, GOAL, CHALLENGE
}
