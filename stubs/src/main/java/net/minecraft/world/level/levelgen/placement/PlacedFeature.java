// Stand-in for Minecraft's net.minecraft.world.level.levelgen.placement.PlacedFeature (no features are placed here).
package net.minecraft.world.level.levelgen.placement;

public final class PlacedFeature {
    private PlacedFeature() {}
}
