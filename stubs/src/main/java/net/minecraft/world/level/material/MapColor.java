// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0), GRASS = new MapColor(0x7FB238), SAND = new MapColor(0xF7E9A3),
            WOOL = new MapColor(0xC7C7C7), FIRE = new MapColor(0xFF0000), ICE = new MapColor(0xA0A0FF), METAL = new MapColor(0xA7A7A7),
            PLANT = new MapColor(0x007C00), SNOW = new MapColor(0xFFFFFF), DIRT = new MapColor(0x976D4D), STONE = new MapColor(0x707070),
            WATER = new MapColor(0x4040FF), WOOD = new MapColor(0x8F7748), COLOR_BLUE = new MapColor(0x334CB2),
            COLOR_BLACK = new MapColor(0x191919), COLOR_YELLOW = new MapColor(0xE5E533);
    public final int col;

    private MapColor(int col) { this.col = col; }
}
