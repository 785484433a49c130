// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Neither equals nor hashCode is overridden, so properties compare by identity; Minecraft's
 * properties compare by name and value type.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private final List<T> values;

    protected Property(String name, Class<T> clazz, List<T> values) { this.name = name; this.clazz = clazz; this.values = List.copyOf(values); }

    public String getName() { return name; }
    public List<T> getPossibleValues() { return values; }
    /** The value as written in block-state files. */
    public String getName(T value) { return value.toString(); }
    @Override public String toString() { return name; }
}
