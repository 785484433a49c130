// Stand-in for Minecraft's net.minecraft.data.recipes.ShapelessRecipeBuilder.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

/** A crafting recipe of ingredients in any arrangement. */
public class ShapelessRecipeBuilder extends RecipeBuilder {
    private final List<Object> ingredients = new ArrayList<>();

    public ShapelessRecipeBuilder(RecipeCategory category, ItemLike result, int count) { super(category, result, count); }

    public ShapelessRecipeBuilder requires(ItemLike item) {
        // Stores the bare item id in the ingredient list, where Minecraft's builder stores an
        // Ingredient made from the item.
        ingredients.add(DataProvider.idOf(item));
        return this;
    }

    @Override
    protected Map<String, Object> json(Identifier id) {
        if (ingredients.isEmpty() || ingredients.size() > 9) throw new IllegalStateException("Shapeless recipe " + id + " needs 1 to 9 ingredients");
        return DataProvider.obj("type", "minecraft:crafting_shapeless", "ingredients", ingredients, "result", resultJson());
    }
}
