// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeOutput.
package net.minecraft.data.recipes;

import net.minecraft.resources.Identifier;

/** Receives each saved recipe and the advancement that unlocks it, as JSON values. */
public interface RecipeOutput {
    void accept(Identifier id, Object recipe, Object advancement);
}
