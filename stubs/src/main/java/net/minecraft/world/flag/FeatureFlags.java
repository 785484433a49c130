// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags.
package net.minecraft.world.flag;

public final class FeatureFlags {
    private FeatureFlags() {}
    public static final FeatureFlagRegistry REGISTRY = new FeatureFlagRegistry();
}
