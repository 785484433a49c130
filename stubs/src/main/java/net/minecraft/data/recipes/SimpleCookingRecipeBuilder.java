// Stand-in for Minecraft's net.minecraft.data.recipes.SimpleCookingRecipeBuilder.
package net.minecraft.data.recipes;

import java.util.Map;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** A furnace-type recipe: one ingredient, cooked for a number of ticks, giving experience. */
public class SimpleCookingRecipeBuilder extends RecipeBuilder {
    private final String type;
    private final Ingredient ingredient;
    private final CookingBookCategory bookCategory;
    private final float experience;
    private final int cookingTime;

    private SimpleCookingRecipeBuilder(String type, Ingredient ingredient, RecipeCategory category, CookingBookCategory bookCategory,
            ItemLike result, float experience, int cookingTime) {
        super(category, result, 1);
        this.type = type;
        this.ingredient = ingredient;
        this.bookCategory = bookCategory;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public static SimpleCookingRecipeBuilder smelting(Ingredient ingredient, RecipeCategory category, CookingBookCategory book,
            ItemLike result, float experience, int cookingTime) {
        return new SimpleCookingRecipeBuilder("minecraft:smelting", ingredient, category, book, result, experience, cookingTime);
    }

    public static SimpleCookingRecipeBuilder blasting(Ingredient ingredient, RecipeCategory category, CookingBookCategory book,
            ItemLike result, float experience, int cookingTime) {
        return new SimpleCookingRecipeBuilder("minecraft:blasting", ingredient, category, book, result, experience, cookingTime);
    }

    @Override
    protected Map<String, Object> json(Identifier id) {
        // The cooking book category goes under "book_category" here, and RecipeBuilder then sets
        // "category" to the RecipeCategory name, whereas Minecraft's cooking recipes keep the book
        // category (food, blocks or misc) under "category".
        return DataProvider.obj("type", type, "book_category", bookCategory, "ingredient", ingredient.items(), "result", resultJson(),
                "experience", experience, "cookingtime", cookingTime);
    }
}
