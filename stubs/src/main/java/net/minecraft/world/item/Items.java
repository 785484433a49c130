// Stand-in for Minecraft's net.minecraft.world.item.Items.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names, registered under minecraft:. */
public final class Items {
    private Items() {}
    private static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    /**
     * Torch, candle and lightning rod are plain items here and place nothing; in Minecraft each is
     * a block item.
     */
    public static final Item AIR = item("air", p -> p),
            BASALT = block(Blocks.BASALT), CRACKED_STONE_BRICKS = block(Blocks.CRACKED_STONE_BRICKS), GLASS = block(Blocks.GLASS),
            GLASS_PANE = block(Blocks.GLASS_PANE), IRON_BARS = block(Blocks.IRON_BARS), IRON_TRAPDOOR = block(Blocks.IRON_TRAPDOOR),
            MAGMA_BLOCK = block(Blocks.MAGMA_BLOCK), OBSIDIAN = block(Blocks.OBSIDIAN), REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK),
            SMOOTH_STONE = block(Blocks.SMOOTH_STONE), SNOW_BLOCK = block(Blocks.SNOW_BLOCK),
            BLAZE_POWDER = item("blaze_powder"), BREAD = item("bread"), CANDLE = item("candle"), CHARCOAL = item("charcoal"),
            COMPASS = item("compass"), COPPER_INGOT = item("copper_ingot"), FIREWORK_ROCKET = item("firework_rocket"),
            FIRE_CHARGE = item("fire_charge"), GLASS_BOTTLE = item("glass_bottle"), GUNPOWDER = item("gunpowder"),
            HEART_OF_THE_SEA = item("heart_of_the_sea"), IRON_INGOT = item("iron_ingot"), IRON_NUGGET = item("iron_nugget"),
            LAVA_BUCKET = item("lava_bucket", p -> p.stacksTo(1)), LEATHER = item("leather"), LIGHTNING_ROD = item("lightning_rod"),
            PAPER = item("paper"), POWDER_SNOW_BUCKET = item("powder_snow_bucket", p -> p.stacksTo(1)), REDSTONE = item("redstone"),
            STICK = item("stick"), STRING = item("string"), SUGAR = item("sugar"), TORCH = item("torch"),
            WATER_BUCKET = item("water_bucket", p -> p.stacksTo(1)), YELLOW_DYE = item("yellow_dye");

    /** The item that places the block, or AIR. */
    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, AIR); }
    static void bind(Block block, Item item) { BY_BLOCK.put(block, item); }

    private static Item item(String name) { return item(name, p -> p); }
    private static Item item(String name, UnaryOperator<Item.Properties> props) { return register(name, new Item(props.apply(new Item.Properties().setId(key(name))))); }
    private static Item block(Block block) {
        String name = BuiltInRegistries.BLOCK.getKey(block).getPath();
        return register(name, new BlockItem(block, new Item.Properties().setId(key(name))));
    }
    private static ResourceKey<Item> key(String name) { return ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)); }
    private static Item register(String name, Item item) { return Registry.register(BuiltInRegistries.ITEM, key(name), item); }
}
