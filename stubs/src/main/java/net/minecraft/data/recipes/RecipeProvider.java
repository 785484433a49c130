// Stand-in for Minecraft's net.minecraft.data.recipes.RecipeProvider.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** Declares recipes into {@link #output}; a {@link Runner} writes them. */
public abstract class RecipeProvider {
    protected final HolderLookup.Provider registries;
    protected final RecipeOutput output;

    protected RecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
        this.registries = registries;
        this.output = output;
    }

    protected abstract void buildRecipes();

    public ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result) { return shaped(category, result, 1); }

    public ShapedRecipeBuilder shaped(RecipeCategory category, ItemLike result, int count) { return new ShapedRecipeBuilder(category, result, count); }

    public ShapelessRecipeBuilder shapeless(RecipeCategory category, ItemLike result) { return shapeless(category, result, 1); }

    public ShapelessRecipeBuilder shapeless(RecipeCategory category, ItemLike result, int count) { return new ShapelessRecipeBuilder(category, result, count); }

    /** Criterion: the player has the item in the inventory. */
    protected Map<String, Object> has(ItemLike item) { return inventoryHas(DataProvider.idOf(item)); }

    protected Map<String, Object> has(TagKey<Item> tag) { return inventoryHas(tag); }

    private static Map<String, Object> inventoryHas(Object items) {
        return DataProvider.obj("trigger", "minecraft:inventory_changed", "conditions", DataProvider.obj("items", List.of(DataProvider.obj("items", items))));
    }

    /** Writes "recipe/<id>.json" and "advancement/recipes/<id>.json" of every recipe; a repeated id fails. */
    public abstract static class Runner implements DataProvider {
        private final PackOutput packOutput;
        private final CompletableFuture<HolderLookup.Provider> registries;

        protected Runner(PackOutput packOutput, CompletableFuture<HolderLookup.Provider> registries) {
            this.packOutput = packOutput;
            this.registries = registries;
        }

        protected abstract RecipeProvider createRecipeProvider(HolderLookup.Provider registries, RecipeOutput output);

        @Override
        public CompletableFuture<?> run(CachedOutput cache) {
            return registries.thenCompose(lookup -> {
                Map<Identifier, Object[]> recipes = new LinkedHashMap<>();
                createRecipeProvider(lookup, (id, recipe, advancement) -> {
                    if (recipes.put(id, new Object[] {recipe, advancement}) != null) throw new IllegalStateException("Duplicate recipe " + id);
                }).buildRecipes();
                List<CompletableFuture<?>> writes = new ArrayList<>();
                recipes.forEach((id, r) -> {
                    writes.add(DataProvider.saveJson(cache, r[0], packOutput.json(PackOutput.Target.DATA_PACK, "recipe", id)));
                    // Advancements land directly under "advancement/recipes/<id>" in this stub,
                    // whereas Minecraft files each one under a subfolder named after the recipe's
                    // category.
                    writes.add(DataProvider.saveJson(cache, r[1], packOutput.json(PackOutput.Target.DATA_PACK, "advancement/recipes", id)));
                });
                return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
            });
        }
    }
}
