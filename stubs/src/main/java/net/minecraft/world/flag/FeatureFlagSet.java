// Stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet.
package net.minecraft.world.flag;

/** Every feature is enabled here, so a set carries nothing. */
public final class FeatureFlagSet {
    static final FeatureFlagSet ALL = new FeatureFlagSet();
    private FeatureFlagSet() {}
}
