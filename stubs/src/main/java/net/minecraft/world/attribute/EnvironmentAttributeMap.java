// Stand-in for Minecraft's net.minecraft.world.attribute.EnvironmentAttributeMap.
package net.minecraft.world.attribute;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Values for a set of environment attributes. */
public record EnvironmentAttributeMap(Map<EnvironmentAttribute<?>, Object> values) {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<EnvironmentAttribute<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(EnvironmentAttribute<T> attribute, T value) {
            values.put(attribute, value);
            return this;
        }

        public EnvironmentAttributeMap build() {
            return new EnvironmentAttributeMap(Collections.unmodifiableMap(new LinkedHashMap<>(values)));
        }
    }
}
