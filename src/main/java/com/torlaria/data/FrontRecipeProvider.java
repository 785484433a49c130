/*
 * Generates the mod's crafting, smelting and blasting recipes during data generation. The nested
 * Runner is the piece the data generator instantiates: it receives the pack output and a future of
 * registry lookups, and hands the resolved lookup plus a RecipeOutput to a new provider, whose
 * buildRecipes then emits every recipe through that output. Recipes are built with the inherited
 * shaped, shapeless and has helpers, and the four placeable instrument blocks share one pattern
 * through the private instrumentBlock helper. Several recipes consume items crafted by others
 * here, such as the copper wire coil and the charged crystal, so changing one output count or
 * pattern also changes the cost of the recipes built on top of it.
 */
package com.torlaria.data;

import com.torlaria.registry.FrontItems;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/**
 * Holds no state of its own; every recipe is written to the inherited output field that the runner
 * supplies through the constructor.
 */
public class FrontRecipeProvider extends RecipeProvider {
    /**
     * Protected, so instances come from the Runner, which passes in the registry lookup and the
     * output the recipes are saved to.
     */
    protected FrontRecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
        super(registries, output);
    }

    /**
     * Adapter between the data generator and this provider; the base runner resolves the
     * registries future and then asks createRecipeProvider for a provider bound to a fresh output.
     */
    public static class Runner extends RecipeProvider.Runner {
        public Runner(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected RecipeProvider createRecipeProvider(HolderLookup.Provider registries, RecipeOutput output) {
            return new FrontRecipeProvider(registries, output);
        }

        /**
         * Label that identifies this provider in data generation output.
         */
        public String getName() {
            return "Front recipes";
        }
    }

    protected void buildRecipes() {
        // Eight copper ingots around a stick yield two coils; the coil then feeds the radar map,
        // weather station core, radar dish and radar console. Each unlockedBy criterion adds the
        // recipe to a player's recipe book once they hold the named item, and save without an id
        // names the recipe after its result item.
        this.shaped(RecipeCategory.MISC, FrontItems.COPPER_WIRE_COIL.get(), 2)
                .define('C', Items.COPPER_INGOT)
                .define('S', Items.STICK)
                .pattern("CCC")
                .pattern("CSC")
                .pattern("CCC")
                .unlockedBy("has_copper", this.has(Items.COPPER_INGOT))
                .save(this.output);

        // One block splits back into four crystals, exactly undoing the 2x2 recipe below, so
        // cycling between the two neither gains nor loses crystals. The explicit id is used
        // instead of the one derived from the crystal item.
        this.shapeless(RecipeCategory.MISC, FrontItems.CHARGED_CRYSTAL.get(), 4)
                .requires(FrontItems.CHARGED_CRYSTAL_BLOCK.get())
                .unlockedBy("has_block", this.has(FrontItems.CHARGED_CRYSTAL_BLOCK.get()))
                .save(this.output, "torlaria:charged_crystal_from_block");

        this.shaped(RecipeCategory.BUILDING_BLOCKS, FrontItems.CHARGED_CRYSTAL_BLOCK.get())
                .define('C', FrontItems.CHARGED_CRYSTAL.get())
                .pattern("CC")
                .pattern("CC")
                .unlockedBy("has_crystal", this.has(FrontItems.CHARGED_CRYSTAL.get()))
                .save(this.output);

        // Same 2x2 compression as the crystal block, small enough for the inventory grid; nothing
        // in this provider turns the rime block back into dust.
        this.shaped(RecipeCategory.BUILDING_BLOCKS, FrontItems.RIME_BLOCK.get())
                .define('R', FrontItems.RIME_DUST.get())
                .pattern("RR")
                .pattern("RR")
                .unlockedBy("has_rime", this.has(FrontItems.RIME_DUST.get()))
                .save(this.output);

        // The barometer and hygrometer share the copper, glass pane and iron frame and differ only
        // in the bottom slot: redstone here, string in the hygrometer.
        this.shaped(RecipeCategory.TOOLS, FrontItems.HANDHELD_BAROMETER.get())
                .define('I', Items.IRON_INGOT)
                .define('G', Items.GLASS_PANE)
                .define('R', Items.REDSTONE)
                .define('C', Items.COPPER_INGOT)
                .pattern(" C ")
                .pattern("IGI")
                .pattern(" R ")
                .unlockedBy("has_copper", this.has(Items.COPPER_INGOT))
                .save(this.output);

        this.shaped(RecipeCategory.TOOLS, FrontItems.HANDHELD_HYGROMETER.get())
                .define('I', Items.IRON_INGOT)
                .define('G', Items.GLASS_PANE)
                .define('S', Items.STRING)
                .define('C', Items.COPPER_INGOT)
                .pattern(" C ")
                .pattern("IGI")
                .pattern(" S ")
                .unlockedBy("has_copper", this.has(Items.COPPER_INGOT))
                .save(this.output);

        // Uses full glass blocks and iron nuggets instead of the copper frame, and unlocks on
        // glass, so this instrument can be discovered before any copper is found.
        this.shaped(RecipeCategory.TOOLS, FrontItems.HANDHELD_THERMOMETER.get())
                .define('G', Items.GLASS)
                .define('R', Items.REDSTONE)
                .define('N', Items.IRON_NUGGET)
                .pattern(" G ")
                .pattern("NGN")
                .pattern(" R ")
                .unlockedBy("has_glass", this.has(Items.GLASS))
                .save(this.output);

        // The top row leaves its centre empty, so the two nuggets sit in the top corners above the
        // copper ingot and stick.
        this.shaped(RecipeCategory.TOOLS, FrontItems.POCKET_ANEMOMETER.get())
                .define('N', Items.IRON_NUGGET)
                .define('C', Items.COPPER_INGOT)
                .define('S', Items.STICK)
                .pattern("N N")
                .pattern(" C ")
                .pattern(" S ")
                .unlockedBy("has_copper", this.has(Items.COPPER_INGOT))
                .save(this.output);

        // Shapeless, so the four ingredients may sit in any slots; the water bucket follows
        // vanilla crafting behaviour and leaves an empty bucket behind in the grid.
        this.shapeless(RecipeCategory.TOOLS, FrontItems.STORM_GLASS.get())
                .requires(Items.GLASS_BOTTLE)
                .requires(Items.SUGAR)
                .requires(Items.GUNPOWDER)
                .requires(Items.WATER_BUCKET)
                .unlockedBy("has_bottle", this.has(Items.GLASS_BOTTLE))
                .save(this.output);

        this.shaped(RecipeCategory.TOOLS, FrontItems.RADAR_MAP.get())
                .define('P', Items.PAPER)
                .define('R', Items.REDSTONE)
                .define('C', FrontItems.COPPER_WIRE_COIL.get())
                .pattern("PPP")
                .pattern("PRP")
                .pattern("PCP")
                .unlockedBy("has_coil", this.has(FrontItems.COPPER_WIRE_COIL.get()))
                .save(this.output);

        // Needs sounding data, which no recipe in this provider produces, so the key only becomes
        // craftable once that item is obtained elsewhere; the recipe unlocks on holding it.
        this.shaped(RecipeCategory.TOOLS, FrontItems.UPPER_AIR_KEY.get())
                .define('C', FrontItems.CHARGED_CRYSTAL.get())
                .define('S', FrontItems.SOUNDING_DATA.get())
                .define('I', Items.IRON_INGOT)
                .pattern("CSC")
                .pattern(" I ")
                .pattern(" I ")
                .unlockedBy("has_sounding", this.has(FrontItems.SOUNDING_DATA.get()))
                .save(this.output);

        // Seven leather in the chestplate shape with yellow dye in the centre.
        this.shaped(RecipeCategory.COMBAT, FrontItems.RAIN_CLOAK.get())
                .define('L', Items.LEATHER)
                .define('Y', Items.YELLOW_DYE)
                .pattern("L L")
                .pattern("LYL")
                .pattern("LLL")
                .unlockedBy("has_leather", this.has(Items.LEATHER))
                .save(this.output);

        // The insulated set follows the vanilla armour shapes, mixing wool with one or two
        // leather; W is the wool tag, so wool of any colour matches, and all four pieces unlock on
        // leather rather than wool.
        this.shaped(RecipeCategory.COMBAT, FrontItems.INSULATED_HOOD.get())
                .define('W', ItemTags.WOOL)
                .define('L', Items.LEATHER)
                .pattern("WLW")
                .pattern("W W")
                .unlockedBy("has_leather", this.has(Items.LEATHER))
                .save(this.output);

        this.shaped(RecipeCategory.COMBAT, FrontItems.INSULATED_COAT.get())
                .define('W', ItemTags.WOOL)
                .define('L', Items.LEATHER)
                .pattern("W W")
                .pattern("WLW")
                .pattern("WWW")
                .unlockedBy("has_leather", this.has(Items.LEATHER))
                .save(this.output);

        this.shaped(RecipeCategory.COMBAT, FrontItems.INSULATED_LEGGINGS.get())
                .define('W', ItemTags.WOOL)
                .define('L', Items.LEATHER)
                .pattern("WLW")
                .pattern("W W")
                .pattern("W W")
                .unlockedBy("has_leather", this.has(Items.LEATHER))
                .save(this.output);

        this.shaped(RecipeCategory.COMBAT, FrontItems.INSULATED_BOOTS.get())
                .define('W', ItemTags.WOOL)
                .define('L', Items.LEATHER)
                .pattern("W W")
                .pattern("L L")
                .unlockedBy("has_leather", this.has(Items.LEATHER))
                .save(this.output);

        // Each placeable instrument consumes one handheld instrument of the matching kind; the
        // wind vane takes the pocket anemometer.
        instrumentBlock(FrontItems.BAROMETER_BLOCK.get(), FrontItems.HANDHELD_BAROMETER.get());
        instrumentBlock(FrontItems.HYGROMETER_BLOCK.get(), FrontItems.HANDHELD_HYGROMETER.get());
        instrumentBlock(FrontItems.THERMOMETER_BLOCK.get(), FrontItems.HANDHELD_THERMOMETER.get());
        instrumentBlock(FrontItems.WIND_VANE.get(), FrontItems.POCKET_ANEMOMETER.get());

        // Glass walls with a bottle in the middle on a row of smooth stone; like the storm glass,
        // it unlocks on holding a glass bottle.
        this.shaped(RecipeCategory.REDSTONE, FrontItems.RAIN_GAUGE.get())
                .define('G', Items.GLASS)
                .define('B', Items.GLASS_BOTTLE)
                .define('S', Items.SMOOTH_STONE)
                .pattern("G G")
                .pattern("GBG")
                .pattern("SSS")
                .unlockedBy("has_bottle", this.has(Items.GLASS_BOTTLE))
                .save(this.output);

        // The compass sits at the centre, between two redstone, beneath an iron and coil row and
        // over a smooth stone base.
        this.shaped(RecipeCategory.REDSTONE, FrontItems.WEATHER_STATION_CORE.get())
                .define('I', Items.IRON_INGOT)
                .define('C', FrontItems.COPPER_WIRE_COIL.get())
                .define('M', Items.COMPASS)
                .define('R', Items.REDSTONE)
                .define('S', Items.SMOOTH_STONE)
                .pattern("ICI")
                .pattern("RMR")
                .pattern("SSS")
                .unlockedBy("has_coil", this.has(FrontItems.COPPER_WIRE_COIL.get()))
                .save(this.output);

        this.shaped(RecipeCategory.REDSTONE, FrontItems.RADAR_DISH.get())
                .define('I', Items.IRON_INGOT)
                .define('C', FrontItems.COPPER_WIRE_COIL.get())
                .define('B', Items.IRON_BARS)
                .pattern("I I")
                .pattern(" C ")
                .pattern("IBI")
                .unlockedBy("has_coil", this.has(FrontItems.COPPER_WIRE_COIL.get()))
                .save(this.output);

        this.shaped(RecipeCategory.REDSTONE, FrontItems.RADAR_CONSOLE.get())
                .define('I', Items.IRON_INGOT)
                .define('G', Items.GLASS_PANE)
                .define('C', FrontItems.COPPER_WIRE_COIL.get())
                .define('R', Items.REDSTONE_BLOCK)
                .pattern("IGI")
                .pattern("CRC")
                .pattern("III")
                .unlockedBy("has_coil", this.has(FrontItems.COPPER_WIRE_COIL.get()))
                .save(this.output);

        // A one-column pattern can be placed in any column of the crafting grid; one lightning rod
        // and two copper ingots give three masts.
        this.shaped(RecipeCategory.REDSTONE, FrontItems.LIGHTNING_ROD_MAST.get(), 3)
                .define('L', Items.LIGHTNING_ROD)
                .define('C', Items.COPPER_INGOT)
                .pattern("L")
                .pattern("C")
                .pattern("C")
                .unlockedBy("has_rod", this.has(Items.LIGHTNING_ROD))
                .save(this.output);

        // A two-row pattern fits either the top or the bottom two rows of a crafting table; four
        // ingots and two trapdoors give two shutters.
        this.shaped(RecipeCategory.REDSTONE, FrontItems.STORM_SHUTTER.get(), 2)
                .define('I', Items.IRON_INGOT)
                .define('T', Items.IRON_TRAPDOOR)
                .pattern("ITI")
                .pattern("ITI")
                .unlockedBy("has_trapdoor", this.has(Items.IRON_TRAPDOOR))
                .save(this.output);

        // Four glass and four nuggets around an empty centre give four reinforced glass, so each
        // glass block spent yields one piece.
        this.shaped(RecipeCategory.BUILDING_BLOCKS, FrontItems.REINFORCED_GLASS.get(), 4)
                .define('G', Items.GLASS)
                .define('N', Items.IRON_NUGGET)
                .pattern("NGN")
                .pattern("G G")
                .pattern("NGN")
                .unlockedBy("has_glass", this.has(Items.GLASS))
                .save(this.output);

        // Five wool and four planks give four panels; both use item tags, so any wool colour and
        // any wood type match, and the recipe unlocks on holding any wool.
        this.shaped(RecipeCategory.BUILDING_BLOCKS, FrontItems.INSULATED_PANEL.get(), 4)
                .define('W', ItemTags.WOOL)
                .define('P', ItemTags.PLANKS)
                .pattern("PWP")
                .pattern("WWW")
                .pattern("PWP")
                .unlockedBy("has_wool", this.has(ItemTags.WOOL))
                .save(this.output);

        // Four iron, four obsidian and one charged crystal give two frames.
        this.shaped(RecipeCategory.REDSTONE, FrontItems.UPPER_AIR_PORTAL_FRAME.get(), 2)
                .define('I', Items.IRON_INGOT)
                .define('O', Items.OBSIDIAN)
                .define('C', FrontItems.CHARGED_CRYSTAL.get())
                .pattern("IOI")
                .pattern("OCO")
                .pattern("IOI")
                .unlockedBy("has_crystal", this.has(FrontItems.CHARGED_CRYSTAL.get()))
                .save(this.output);

        // Built once and shared by the furnace and blast furnace recipes below, so both accept
        // exactly the same input.
        Ingredient rawMeteoricIron = Ingredient.of(FrontItems.RAW_METEORIC_IRON.get());

        // 200 ticks is ten seconds at the normal 20 ticks per second. Both cooking recipes produce
        // the same ingot, so each gets its own explicit id; the default ids, both derived from the
        // ingot, would be identical.
        SimpleCookingRecipeBuilder.smelting(rawMeteoricIron, RecipeCategory.MISC, CookingBookCategory.MISC, FrontItems.METEORIC_IRON_INGOT.get(), 1.0f, 200)
                .unlockedBy("has_raw_meteoric_iron", this.has(FrontItems.RAW_METEORIC_IRON.get()))
                .save(this.output, "torlaria:meteoric_iron_ingot_from_smelting");

        // The blast furnace halves the cooking time to 100 ticks while awarding the same 1.0
        // experience.
        SimpleCookingRecipeBuilder.blasting(rawMeteoricIron, RecipeCategory.MISC, CookingBookCategory.MISC, FrontItems.METEORIC_IRON_INGOT.get(), 1.0f, 100)
                .unlockedBy("has_raw_meteoric_iron", this.has(FrontItems.RAW_METEORIC_IRON.get()))
                .save(this.output, "torlaria:meteoric_iron_ingot_from_blasting");

        // Consumes the smelted meteoric iron and a charged crystal, so the jetpack sits at the end
        // of both the crystal and the meteoric iron chains.
        this.shaped(RecipeCategory.COMBAT, FrontItems.METEORIC_JETPACK.get())
                .define('I', FrontItems.METEORIC_IRON_INGOT.get())
                .define('C', FrontItems.CHARGED_CRYSTAL.get())
                .define('F', Items.FIRE_CHARGE)
                .pattern("I I")
                .pattern("ICI")
                .pattern("F F")
                .unlockedBy("has_meteoric_iron", this.has(FrontItems.METEORIC_IRON_INGOT.get()))
                .save(this.output);
    }

    // Placeable instrument block: the handheld instrument framed in copper on a smooth stone base.
    private void instrumentBlock(ItemLike result, ItemLike handheld) {
        // Five copper, one handheld and three smooth stone per block. All four blocks reuse the
        // criterion name has_instrument, which is fine because criterion names only need to be
        // unique within one recipe. Each is saved under an id derived from its result, so the same
        // result passed twice would give two recipes the same id.
        this.shaped(RecipeCategory.REDSTONE, result)
                .define('C', Items.COPPER_INGOT)
                .define('H', handheld)
                .define('S', Items.SMOOTH_STONE)
                .pattern("CCC")
                .pattern("CHC")
                .pattern("SSS")
                .unlockedBy("has_instrument", this.has(handheld))
                .save(this.output);
    }
}
