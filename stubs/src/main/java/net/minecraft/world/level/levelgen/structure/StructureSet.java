// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureSet.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Holds a single structure, where Minecraft's set holds a list of weighted structure entries.
 */
public record StructureSet(Holder<Structure> structure, StructurePlacement placement) {
}
