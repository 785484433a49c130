// Stand-in for Minecraft's net.minecraft.world.level.CardinalLighting.
package net.minecraft.world.level;

public final class CardinalLighting {
    private CardinalLighting() {}

    public enum Type { DEFAULT }
}
