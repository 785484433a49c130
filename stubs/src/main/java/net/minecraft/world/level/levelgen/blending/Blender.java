// Stand-in for Minecraft's net.minecraft.world.level.levelgen.blending.Blender.
package net.minecraft.world.level.levelgen.blending;

/** Old-chunk blending does not exist here; the one empty instance is what generators receive. */
public final class Blender {
    private static final Blender EMPTY = new Blender();

    private Blender() {}

    public static Blender empty() { return EMPTY; }
}
