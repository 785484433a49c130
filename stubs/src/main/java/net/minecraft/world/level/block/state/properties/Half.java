// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Half.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum Half implements StringRepresentable {
    TOP, BOTTOM;
    @Override public String getSerializedName() { return this == TOP ? "top" : "bottom"; }
}
