/*
 * Generates the loot tables for this mod's blocks and for its structure chests, as data-generation
 * output. create hands a vanilla LootTableProvider two sub-providers. Blocks gives every
 * registered block a self-drop, except five blocks that get custom or empty tables. Chests writes
 * one table per structure kind, keyed by the ResourceKey that StructureKind returns, so a chest
 * only gets these drops if it looks up that same key.
 */
package com.torlaria.data;

import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontItems;
import com.torlaria.worldgen.StructureKind;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.data.loot.LootTableSubProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class FrontLootProvider {
    /**
     * Only the static factory and the nested sub-providers are used, so the class is never
     * instantiated.
     */
    private FrontLootProvider() {
    }

    /**
     * The empty set means no table is required, and each sub-provider's tables are checked against
     * its BLOCK or CHEST parameter set. Blocks receives the registry lookup, while Chests ignores
     * it.
     */
    public static LootTableProvider create(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        return new LootTableProvider(
            output,
            Set.of(),
            List.of(
                new LootTableProvider.SubProviderEntry(Blocks::new, LootContextParamSets.BLOCK),
                new LootTableProvider.SubProviderEntry(lookup -> new Chests(), LootContextParamSets.CHEST)
            ),
            registries
        );
    }

    public static class Blocks extends BlockLootSubProvider {
        public Blocks(HolderLookup.Provider registries) {
            // The empty set exempts no item from explosion decay, so the usual survives-explosion
            // condition stays on self-drops, and all feature flags count as enabled.
            super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
        }

        @Override
        protected void generate() {
            // Blocks with custom drops are defined below instead of dropping themselves.
            for (var holder : FrontBlocks.BLOCKS.getEntries()) {
                Block block = holder.get();
                // These five blocks are exactly the ones given tables after the loop. A block
                // added to this list also needs its own add call below, or the base class's check
                // over getKnownBlocks reports its table as missing.
                if (block == FrontBlocks.FROST_ICE_LAYER.get()
                    || block == FrontBlocks.DUST_LAYER.get()
                    || block == FrontBlocks.RIME_BLOCK.get()
                    || block == FrontBlocks.CHARGED_CRYSTAL_BLOCK.get()
                    || block == FrontBlocks.METEORITE.get()) {
                    continue;
                }
                dropSelf(block);
            }
            // Both layer blocks drop nothing at all when broken.
            add(FrontBlocks.FROST_ICE_LAYER.get(), noDrop());
            add(FrontBlocks.DUST_LAYER.get(), noDrop());
            // With silk touch the block drops itself; otherwise it drops 1 to 3 rime dust. The
            // extra pool runs only without silk touch and rolls once over weights 1 and 9, so an
            // ice core sample drops in about 1 of 10 such breaks.
            add(FrontBlocks.RIME_BLOCK.get(), block -> createSilkTouchDispatchTable(
                block,
                LootItem.lootTableItem(FrontItems.RIME_DUST.get())
                    .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0F, 3.0F)))
            ).withPool(LootPool.lootPool()
                .setRolls(ConstantValue.exactly(1.0F))
                .add(LootItem.lootTableItem(FrontItems.ICE_CORE_SAMPLE.get()).setWeight(1))
                .add(EmptyLootItem.emptyItem().setWeight(9))
                .when(doesNotHaveSilkTouch())));
            // The ore-drop helper yields raw meteoric iron normally and the block itself with silk
            // touch.
            add(FrontBlocks.METEORITE.get(), block -> createOreDrop(block, FrontItems.RAW_METEORIC_IRON.get()));
            // Without silk touch this drops 2 to 4 charged crystals; with silk touch it drops the
            // block.
            add(FrontBlocks.CHARGED_CRYSTAL_BLOCK.get(), block -> createSilkTouchDispatchTable(
                block,
                LootItem.lootTableItem(FrontItems.CHARGED_CRYSTAL.get())
                    .apply(SetItemCountFunction.setCount(UniformGenerator.between(2.0F, 4.0F)))
            ));
        }

        @Override
        protected Iterable<Block> getKnownBlocks() {
            // The coverage check is limited to this mod's registry, so vanilla blocks are not
            // expected to have tables here.
            return FrontBlocks.BLOCKS.getEntries().stream()
                .<Block>map(DeferredHolder::get)
                .toList();
        }
    }

    /**
     * Entry weights are relative within each pool, so a pool's chance per draw is the entry's
     * weight over the pool's total weight.
     */
    public static class Chests implements LootTableSubProvider {
        /**
         * Rolls are drawn uniformly from minRolls to maxRolls, both inclusive; for example,
         * pool(3, 6) makes 3 to 6 draws.
         */
        private static LootPool.Builder pool(int minRolls, int maxRolls) {
            return LootPool.lootPool().setRolls(UniformGenerator.between(minRolls, maxRolls));
        }

        // A count function is only added when more than one item can drop.
        private static LootPoolSingletonContainer.Builder<?> item(ItemLike item, int weight, float min, float max) {
            // When max is 1 or less, min is ignored and the stack is always one item. For example,
            // item(PAPER, 12, 2, 8) gives 2 to 8 paper, while item(X, 6, 1, 1) gives a single X.
            LootPoolSingletonContainer.Builder<?> entry = LootItem.lootTableItem(item).setWeight(weight);
            if (max > 1.0F) {
                entry.apply(SetItemCountFunction.setCount(UniformGenerator.between(min, max)));
            }
            return entry;
        }

        @Override
        public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
            // The weights total 49, so each of the 3 to 6 draws yields storm glass with chance
            // 3/49, about 6 percent.
            output.accept(StructureKind.ABANDONED_WEATHER_STATION.lootTable(), LootTable.lootTable()
                .withPool(pool(3, 6)
                    .add(item(FrontItems.HANDHELD_BAROMETER.get(), 6, 1.0F, 1.0F))
                    .add(item(FrontItems.HANDHELD_THERMOMETER.get(), 6, 1.0F, 1.0F))
                    .add(item(FrontItems.HANDHELD_HYGROMETER.get(), 4, 1.0F, 1.0F))
                    .add(item(FrontItems.COPPER_WIRE_COIL.get(), 10, 1.0F, 3.0F))
                    .add(item(net.minecraft.world.item.Items.PAPER, 12, 2.0F, 8.0F))
                    .add(item(net.minecraft.world.item.Items.REDSTONE, 8, 2.0F, 6.0F))
                    .add(item(FrontItems.STORM_GLASS.get(), 3, 1.0F, 1.0F))
                )
            );
            // The weights total 40, so the barometer comes up on 2/40, or 5 percent, of the 4 to 7
            // draws.
            output.accept(StructureKind.STORM_SHELTER.lootTable(), LootTable.lootTable()
                .withPool(pool(4, 7)
                    .add(item(net.minecraft.world.item.Items.BREAD, 12, 2.0F, 5.0F))
                    .add(item(net.minecraft.world.item.Items.TORCH, 10, 4.0F, 12.0F))
                    .add(item(net.minecraft.world.item.Items.CANDLE, 6, 1.0F, 3.0F))
                    .add(item(FrontItems.RAIN_CLOAK.get(), 4, 1.0F, 1.0F))
                    .add(item(FrontItems.INSULATED_COAT.get(), 3, 1.0F, 1.0F))
                    .add(item(FrontItems.INSULATED_BOOTS.get(), 3, 1.0F, 1.0F))
                    .add(item(FrontItems.HANDHELD_BAROMETER.get(), 2, 1.0F, 1.0F))
                )
            );
            // The weights total 27, so the pocket anemometer has a 3/27 chance, about 11 percent,
            // per draw.
            output.accept(StructureKind.COLLAPSED_WIND_FARM.lootTable(), LootTable.lootTable()
                .withPool(pool(3, 5)
                    .add(item(FrontItems.COPPER_WIRE_COIL.get(), 10, 1.0F, 4.0F))
                    .add(item(net.minecraft.world.item.Items.IRON_INGOT, 8, 2.0F, 6.0F))
                    .add(item(net.minecraft.world.item.Items.REDSTONE, 6, 2.0F, 5.0F))
                    .add(item(FrontItems.POCKET_ANEMOMETER.get(), 3, 1.0F, 1.0F))
                )
            );
            // The first two pools each roll once with a single entry, so every wreck chest holds 1
            // to 3 charged crystals and one sounding data. The third pool can add further crystals
            // with chance 3/19 on each of its 2 to 4 draws.
            output.accept(StructureKind.BALLOON_WRECK.lootTable(), LootTable.lootTable()
                .withPool(LootPool.lootPool()
                    .setRolls(ConstantValue.exactly(1.0F))
                    .add(item(FrontItems.CHARGED_CRYSTAL.get(), 1, 1.0F, 3.0F))
                )
                .withPool(LootPool.lootPool()
                    .setRolls(ConstantValue.exactly(1.0F))
                    .add(item(FrontItems.SOUNDING_DATA.get(), 1, 1.0F, 1.0F))
                )
                .withPool(pool(2, 4)
                    .add(item(net.minecraft.world.item.Items.STRING, 10, 2.0F, 6.0F))
                    .add(item(net.minecraft.world.item.Items.COPPER_INGOT, 6, 1.0F, 4.0F))
                    .add(item(FrontItems.CHARGED_CRYSTAL.get(), 3, 1.0F, 2.0F))
                )
            );
            // The weights total 36, so the weather station core appears on 2/36, about 5.6
            // percent, of draws.
            output.accept(StructureKind.RADAR_OUTPOST.lootTable(), LootTable.lootTable()
                .withPool(pool(3, 5)
                    .add(item(FrontItems.RADAR_MAP.get(), 8, 1.0F, 2.0F))
                    .add(item(FrontItems.COPPER_WIRE_COIL.get(), 10, 2.0F, 5.0F))
                    .add(item(net.minecraft.world.item.Items.REDSTONE, 10, 3.0F, 8.0F))
                    .add(item(net.minecraft.world.item.Items.GLASS_PANE, 6, 2.0F, 6.0F))
                    .add(item(FrontItems.WEATHER_STATION_CORE.get(), 2, 1.0F, 1.0F))
                )
            );
            // The weights total 30, so the upper air key has a 1/30 chance on each of the 3 to 6
            // draws. Over three draws that gives 1 - (29/30)^3, about 9.7 percent, of getting at
            // least one key.
            output.accept(StructureKind.CLOUD_PLATFORM.lootTable(), LootTable.lootTable()
                .withPool(pool(3, 6)
                    .add(item(FrontItems.CHARGED_CRYSTAL.get(), 10, 2.0F, 5.0F))
                    .add(item(FrontItems.RIME_DUST.get(), 10, 3.0F, 8.0F))
                    .add(item(FrontItems.ICE_CORE_SAMPLE.get(), 5, 1.0F, 2.0F))
                    .add(item(FrontItems.SOUNDING_DATA.get(), 4, 1.0F, 1.0F))
                    .add(item(FrontItems.UPPER_AIR_KEY.get(), 1, 1.0F, 1.0F))
                )
            );
        }
    }
}
