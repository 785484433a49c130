// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagRegistry.
package net.minecraft.world.flag;

public final class FeatureFlagRegistry {
    FeatureFlagRegistry() {}
    public FeatureFlagSet allFlags() { return FeatureFlagSet.ALL; }
}
