// Stand-in for Minecraft's net.minecraft.world.level.levelgen.GenerationStep.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    private GenerationStep() {}

    /** Structures are placed in this order (underground before surface). */
    public enum Decoration { UNDERGROUND_STRUCTURES, SURFACE_STRUCTURES }
}
