// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The vanilla blocks the mod names, registered under minecraft:. */
public final class Blocks {
    private Blocks() {}

    /**
     * Blocks made without their own factory are plain Block instances with no behaviour, so sand
     * and gravel do not fall and leaves, ice and fluids do nothing, unlike Minecraft.
     */
    public static final Block AIR = register("air", p().air().replaceable().noCollision()),
            WATER = register("water", p().liquid(FluidState.WATER).replaceable().noCollision().strength(100)),
            LAVA = register("lava", p().liquid(FluidState.LAVA).replaceable().noCollision().strength(100)),
            FIRE = register("fire", BaseFireBlock::new, p().replaceable().noCollision().instabreak()),
            STONE = stone("stone", 1.5F), ANDESITE = stone("andesite", 1.5F), POLISHED_ANDESITE = stone("polished_andesite", 1.5F),
            TUFF = stone("tuff", 1.5F), BASALT = stone("basalt", 1.25F), BLACKSTONE = stone("blackstone", 1.5F),
            COBBLESTONE = stone("cobblestone", 2), COBBLED_DEEPSLATE = stone("cobbled_deepslate", 3.5F),
            STONE_BRICKS = stone("stone_bricks", 1.5F), CRACKED_STONE_BRICKS = stone("cracked_stone_bricks", 1.5F),
            SMOOTH_STONE = stone("smooth_stone", 2), SANDSTONE = stone("sandstone", 0.8F), RED_SANDSTONE = stone("red_sandstone", 0.8F),
            MAGMA_BLOCK = register("magma_block", p().strength(0.5F)),
            OBSIDIAN = register("obsidian", p().strength(50)),
            IRON_BLOCK = register("iron_block", p().strength(5)),
            REDSTONE_BLOCK = register("redstone_block", p().strength(5)),
            WHITE_CONCRETE = stone("white_concrete", 1.8F), LIGHT_GRAY_CONCRETE = stone("light_gray_concrete", 1.8F),
            YELLOW_CONCRETE = stone("yellow_concrete", 1.8F), BLACK_CONCRETE = stone("black_concrete", 1.8F),
            SAND = soil("sand", 0.5F), WHITE_CONCRETE_POWDER = soil("white_concrete_powder", 0.5F), GRAVEL = soil("gravel", 0.6F), CLAY = soil("clay", 0.6F),
            DIRT = soil("dirt", 0.5F), COARSE_DIRT = soil("coarse_dirt", 0.5F), PODZOL = soil("podzol", 0.5F),
            GRASS_BLOCK = soil("grass_block", 0.6F), MOSS_BLOCK = soil("moss_block", 0.1F), SNOW_BLOCK = soil("snow_block", 0.2F),
            WHITE_WOOL = wool("white_wool"), LIGHT_BLUE_WOOL = wool("light_blue_wool"), BLUE_WOOL = wool("blue_wool"),
            ICE = register("ice", p().strength(0.5F)),
            GLASS = register("glass", TransparentBlock::new, p().strength(0.3F).sound(SoundType.GLASS)),
            OAK_LOG = register("oak_log", p().strength(2).sound(SoundType.WOOD).ignitedByLava()),
            OAK_LEAVES = register("oak_leaves", p().strength(0.2F).ignitedByLava()),
            SNOW = register("snow", SnowLayerBlock::new, p().replaceable().strength(0.1F).sound(SoundType.SNOW).randomTicks()),
            POWDER_SNOW = register("powder_snow", p().strength(0.25F).noCollision()),
            SHORT_GRASS = plant("short_grass"), TALL_GRASS = plant("tall_grass"), FERN = plant("fern"), LARGE_FERN = plant("large_fern"),
            DEAD_BUSH = plant("dead_bush"),
            WHEAT = crop("wheat"), CARROTS = crop("carrots"), POTATOES = crop("potatoes"), BEETROOTS = crop("beetroots"),
            TORCHFLOWER_CROP = crop("torchflower_crop"), PITCHER_CROP = crop("pitcher_crop"),
            MELON_STEM = crop("melon_stem"), PUMPKIN_STEM = crop("pumpkin_stem"),
            CHEST = register("chest", ChestBlock::new, p().strength(2.5F).sound(SoundType.WOOD).ignitedByLava()),
            LADDER = register("ladder", LadderBlock::new, p().strength(0.4F)),
            IRON_TRAPDOOR = register("iron_trapdoor", TrapDoorBlock::new, p().strength(5)),
            GLASS_PANE = shaped("glass_pane", p().strength(0.3F).sound(SoundType.GLASS), Block.column(2, 0, 16)),
            IRON_BARS = shaped("iron_bars", p().strength(5).sound(SoundType.METAL), Block.column(2, 0, 16)),
            IRON_CHAIN = shaped("iron_chain", p().strength(5).sound(SoundType.METAL), Block.column(3, 0, 16)),
            LANTERN = shaped("lantern", p().strength(3.5F).sound(SoundType.METAL), Block.column(6, 0, 9)),
            FLOWER_POT = shaped("flower_pot", p().instabreak(), Block.column(6, 0, 6)),
            WHITE_CARPET = shaped("white_carpet", p().strength(0.1F).sound(SoundType.WOOL).ignitedByLava(), Block.box(0, 0, 0, 16, 1, 16)),
            SMOOTH_STONE_SLAB = shaped("smooth_stone_slab", p().strength(2), Block.box(0, 0, 0, 16, 8, 16));

    private static Properties p() { return Properties.of(); }
    private static Block stone(String name, float hardness) { return register(name, p().strength(hardness, 6)); }
    private static Block soil(String name, float hardness) { return register(name, p().strength(hardness).sound(SoundType.GRAVEL)); }
    private static Block wool(String name) { return register(name, p().strength(0.8F).sound(SoundType.WOOL).ignitedByLava()); }
    /**
     * Tall grass and large fern come out as single-block plants here, not the two-block plants of
     * Minecraft.
     */
    private static Block plant(String name) {
        return shaped(name, p().replaceable().noCollision().instabreak().sound(SoundType.GRASS).ignitedByLava(), Block.column(12, 0, 13));
    }
    /**
     * Stems, torchflower and pitcher crops are also plain CropBlock with ages 0 to 7 here, while
     * Minecraft gives them their own classes.
     */
    private static Block crop(String name) {
        return register(name, CropBlock::new, p().noCollision().randomTicks().instabreak().sound(SoundType.GRASS));
    }
    /**
     * The shape is the same for every state, so panes and bars never join their neighbours as they
     * do in Minecraft.
     */
    private static Block shaped(String name, Properties props, VoxelShape shape) {
        return register(name, p -> new Block(p) {
            @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return shape; }
        }, props);
    }
    private static Block register(String name, Properties props) { return register(name, Block::new, props); }
    private static Block register(String name, Function<Properties, Block> factory, Properties props) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(props.setId(key)));
    }
}
