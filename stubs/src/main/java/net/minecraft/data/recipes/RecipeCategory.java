// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeCategory.
package net.minecraft.data.recipes;

/** The recipe-book group a recipe's unlock advancement is filed under. */
public enum RecipeCategory { BUILDING_BLOCKS, MISC, TOOLS, COMBAT, REDSTONE }
