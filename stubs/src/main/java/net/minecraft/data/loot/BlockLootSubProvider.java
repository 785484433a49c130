// Stand-in for Minecraft's net.minecraft.data.loot.BlockLootSubProvider.
package net.minecraft.data.loot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;

/**
 * Block drop tables ("<namespace>:blocks/<block>"). Every known block must get exactly one table from
 * {@link #generate()}, and no other block may get one.
 */
public abstract class BlockLootSubProvider implements LootTableSubProvider {
    private final Set<Item> explosionResistant;
    protected final HolderLookup.Provider registries;
    private final Map<Block, LootTable.Builder> tables = new HashMap<>();

    /**
     * The enabled feature flags are dropped in this stub, whereas Minecraft's class keeps them and
     * its generate skips every known block that the flags do not enable.
     */
    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures, HolderLookup.Provider registries) {
        this.explosionResistant = explosionResistant;
        this.registries = registries;
    }

    protected abstract void generate();

    protected abstract Iterable<Block> getKnownBlocks();

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        tables.clear();
        generate();
        for (Block block : getKnownBlocks()) {
            LootTable.Builder table = tables.remove(block);
            Identifier id = DataProvider.idOf(block);
            if (table == null) throw new IllegalStateException("Missing loot table for block " + id);
            // This stub builds the key from the block id as "blocks/<path>", whereas Minecraft
            // uses the block's own loot table key and skips blocks that have none.
            output.accept(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath())), table);
        }
        if (!tables.isEmpty()) throw new IllegalStateException("Loot tables for unknown blocks: " + tables.keySet().stream().map(DataProvider::idOf).toList());
    }

    protected void add(Block block, LootTable.Builder table) {
        // A second table for the same block throws here, whereas Minecraft's add replaces the
        // earlier table without complaint.
        if (tables.put(block, table) != null) throw new IllegalStateException("Duplicate loot table for block " + DataProvider.idOf(block));
    }

    protected void add(Block block, Function<Block, LootTable.Builder> table) { add(block, table.apply(block)); }

    /** Drops the block's item, unless destroyed by an explosion (for blocks not explosion-resistant). */
    protected void dropSelf(Block block) {
        LootPool.Builder pool = LootPool.lootPool().add(LootItem.lootTableItem(block));
        if (!explosionResistant.contains(block.asItem())) pool.when(DataProvider.obj("condition", "minecraft:survives_explosion"));
        add(block, LootTable.lootTable().withPool(pool));
    }

    public static LootTable.Builder noDrop() { return LootTable.lootTable(); }

    private static Map<String, Object> hasSilkTouch() {
        return DataProvider.obj("condition", "minecraft:match_tool", "predicate", DataProvider.obj("enchantments",
                List.of(DataProvider.obj("enchantment", "minecraft:silk_touch", "levels", DataProvider.obj("min", 1)))));
    }

    protected Map<String, Object> doesNotHaveSilkTouch() { return DataProvider.obj("condition", "minecraft:inverted", "term", hasSilkTouch()); }

    /** With silk touch the block itself, otherwise {@code otherwise}. */
    protected LootTable.Builder createSilkTouchDispatchTable(Block block, LootPoolSingletonContainer.Builder<?> otherwise) {
        return LootTable.lootTable().withPool(LootPool.lootPool().add(DataProvider.obj("type", "minecraft:alternatives", "children",
                List.of(LootItem.lootTableItem(block).when(hasSilkTouch()).build(), otherwise.build()))));
    }

    /** Silk touch gives the block; otherwise the item, more with Fortune, fewer after an explosion. */
    protected LootTable.Builder createOreDrop(Block block, Item item) {
        return createSilkTouchDispatchTable(block, LootItem.lootTableItem(item)
                .apply(DataProvider.obj("function", "minecraft:apply_bonus", "enchantment", "minecraft:fortune", "formula", "minecraft:ore_drops"))
                .apply(DataProvider.obj("function", "minecraft:explosion_decay")));
    }
}
