// Stand-in for Minecraft's net.minecraft.world.attribute.EnvironmentAttribute.
package net.minecraft.world.attribute;

/** A named visual/environment property (sky colour, fog colour...) of type T. */
public record EnvironmentAttribute<T>(String name) {
}
