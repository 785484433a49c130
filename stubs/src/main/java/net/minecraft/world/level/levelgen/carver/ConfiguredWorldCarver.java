// Stand-in for Minecraft's net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver (no carving exists here).
package net.minecraft.world.level.levelgen.carver;

public final class ConfiguredWorldCarver<C> {
    private ConfiguredWorldCarver() {}
}
