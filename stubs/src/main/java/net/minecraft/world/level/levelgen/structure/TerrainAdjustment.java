// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.TerrainAdjustment.
package net.minecraft.world.level.levelgen.structure;

/** Terrain is never reshaped around structures here (the mod's pieces lay their own foundations). */
public enum TerrainAdjustment { NONE, BEARD_THIN }
