// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor.
package net.minecraft.world.level.material;

/**
 * Carries no id or colour value, unlike Minecraft's MapColor.
 */
public final class MapColor {
    public static final MapColor NONE = new MapColor(), SAND = new MapColor(), WOOL = new MapColor(), ICE = new MapColor(),
            METAL = new MapColor(), SNOW = new MapColor(), COLOR_BLUE = new MapColor(), COLOR_BLACK = new MapColor();

    private MapColor() {}
}
