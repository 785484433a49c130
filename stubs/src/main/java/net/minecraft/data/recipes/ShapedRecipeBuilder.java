// Stand-in for Minecraft's net.minecraft.data.recipes.ShapedRecipeBuilder.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** A crafting-grid recipe: rows of symbols, each symbol defined as an item or item tag (space = empty). */
public class ShapedRecipeBuilder extends RecipeBuilder {
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Object> key = new LinkedHashMap<>();

    public ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) { super(category, result, count); }

    public ShapedRecipeBuilder define(char symbol, ItemLike item) { return put(symbol, DataProvider.idOf(item)); }

    public ShapedRecipeBuilder define(char symbol, TagKey<Item> tag) { return put(symbol, tag); }

    private ShapedRecipeBuilder put(char symbol, Object ingredient) {
        if (symbol == ' ' || key.put(symbol, ingredient) != null) throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined");
        return this;
    }

    /**
     * Rows are only checked for equal width in this stub, with no limit on their number or length,
     * whereas Minecraft rejects shaped patterns more than three rows tall or three symbols wide.
     */
    public ShapedRecipeBuilder pattern(String row) {
        if (!rows.isEmpty() && row.length() != rows.get(0).length()) throw new IllegalArgumentException("Pattern must be the same width on every line");
        rows.add(row);
        return this;
    }

    @Override
    protected Map<String, Object> json(Identifier id) {
        if (rows.isEmpty()) throw new IllegalStateException("No pattern for shaped recipe " + id);
        Set<Character> unused = new HashSet<>(key.keySet());
        for (String row : rows)
            for (char c : row.toCharArray()) {
                if (c != ' ' && !key.containsKey(c)) throw new IllegalStateException("Pattern in recipe " + id + " uses undefined symbol '" + c + "'");
                unused.remove(c);
            }
        if (!unused.isEmpty()) throw new IllegalStateException("Symbols defined but unused in recipe " + id + ": " + unused);
        return DataProvider.obj("type", "minecraft:crafting_shaped", "pattern", rows, "key", key, "result", resultJson());
    }
}
