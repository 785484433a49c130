// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState.
package net.minecraft.world.level.material;

/** Liquids here are still sources only (flow is not simulated). */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty"), WATER = new FluidState("water"), LAVA = new FluidState("lava");
    private final String name;

    private FluidState(String name) { this.name = name; }
    public boolean isEmpty() { return this == EMPTY; }
    public boolean isSource() { return this != EMPTY; }
    @Override public String toString() { return name; }
}
