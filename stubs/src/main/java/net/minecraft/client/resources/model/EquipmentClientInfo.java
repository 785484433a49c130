// Stand-in for Minecraft's net.minecraft.client.resources.model.EquipmentClientInfo.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** How an equipment asset looks when worn: texture layers for each layer type. */
public record EquipmentClientInfo(Map<LayerType, List<Layer>> layers) {
    public static Builder builder() { return new Builder(); }

    public enum LayerType { HUMANOID, HUMANOID_LEGGINGS }

    /** A texture, read from the layer type's own folder. */
    public record Layer(Identifier textureId) {
    }

    public static class Builder {
        private final Map<LayerType, List<Layer>> layers = new LinkedHashMap<>();

        public Builder addLayers(LayerType type, Layer... add) {
            layers.computeIfAbsent(type, t -> new ArrayList<>()).addAll(List.of(add));
            return this;
        }

        public EquipmentClientInfo build() { return new EquipmentClientInfo(new LinkedHashMap<>(layers)); }
    }
}
