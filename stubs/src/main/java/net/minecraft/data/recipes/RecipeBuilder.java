// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeBuilder.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

/** Shared part of the recipe builders: result, category and unlock criteria. */
public abstract class RecipeBuilder {
    protected final RecipeCategory category;
    protected final Identifier result;
    protected final int count;
    private final Map<String, Object> criteria = new LinkedHashMap<>();

    protected RecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = DataProvider.idOf(result);
        this.count = count;
    }

    public RecipeBuilder unlockedBy(String name, Map<String, Object> criterion) {
        criteria.put(name, criterion);
        return this;
    }

    /** The recipe's JSON; throws when it is incomplete. */
    protected abstract Map<String, Object> json(Identifier id);

    protected Map<String, Object> resultJson() { return DataProvider.obj("id", result, "count", count == 1 ? null : count); }

    public void save(RecipeOutput output) { save(output, result.toString()); }

    public void save(RecipeOutput output, String id) {
        Identifier rid = Identifier.parse(id);
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + rid);
        Map<String, Object> all = new LinkedHashMap<>(criteria);
        all.put("has_the_recipe", DataProvider.obj("trigger", "minecraft:recipe_unlocked", "conditions", DataProvider.obj("recipe", rid)));
        Map<String, Object> advancement = DataProvider.obj("parent", "minecraft:recipes/root", "criteria", all,
                "requirements", List.of(new ArrayList<>(all.keySet())), "rewards", DataProvider.obj("recipes", List.of(rid)));
        Map<String, Object> recipe = json(rid);
        // This writes the lowercased RecipeCategory name, for example "building_blocks" or
        // "tools", whereas Minecraft's crafting recipes store their crafting book category
        // ("building", "redstone", "equipment" or "misc") under "category".
        recipe.put("category", category.name().toLowerCase(Locale.ROOT));
        output.accept(rid, recipe, advancement);
    }
}
