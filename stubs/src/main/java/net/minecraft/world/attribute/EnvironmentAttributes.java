// Stand-in for Minecraft's net.minecraft.world.attribute.EnvironmentAttributes.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Integer> SKY_COLOR = new EnvironmentAttribute<>("visual/sky_color");
    public static final EnvironmentAttribute<Integer> FOG_COLOR = new EnvironmentAttribute<>("visual/fog_color");
    public static final EnvironmentAttribute<Integer> CLOUD_COLOR = new EnvironmentAttribute<>("visual/cloud_color");
    public static final EnvironmentAttribute<Float> CLOUD_HEIGHT = new EnvironmentAttribute<>("visual/cloud_height");

    private EnvironmentAttributes() {
    }
}
