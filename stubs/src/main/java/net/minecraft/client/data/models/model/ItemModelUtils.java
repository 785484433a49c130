// Stand-in for Minecraft's net.minecraft.client.data.models.model.ItemModelUtils.
package net.minecraft.client.data.models.model;

import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.item.properties.select.ComponentContents;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;

/** Item model definitions, as the JSON objects of an item file's "model". */
public final class ItemModelUtils {
    private ItemModelUtils() {}

    /**
     * Returns a map shaped like the item file's JSON, where Minecraft returns an unbaked item
     * model object.
     */
    public static Map<String, Object> plainModel(Identifier model) { return DataProvider.obj("type", "minecraft:model", "model", model); }

    public static Map<String, Object> hasComponent(DataComponentType<?> component) {
        return DataProvider.obj("property", "minecraft:has_component", "component", component);
    }

    public static Map<String, Object> conditional(Map<String, Object> condition, Map<String, Object> onTrue, Map<String, Object> onFalse) {
        Map<String, Object> m = DataProvider.obj("type", "minecraft:condition");
        // The condition's keys are merged into the same object; Minecraft takes a condition
        // property object here, not a map.
        m.putAll(condition);
        m.put("on_true", onTrue);
        m.put("on_false", onFalse);
        return m;
    }

    public static Map<String, Object> when(Object value, Map<String, Object> model) { return DataProvider.obj("when", value, "model", model); }

    @SafeVarargs
    public static Map<String, Object> select(ComponentContents<?> property, Map<String, Object> fallback, Map<String, Object>... cases) {
        return DataProvider.obj("type", "minecraft:select", "property", "minecraft:component", "component", property.componentType(),
                "cases", List.of(cases), "fallback", fallback);
    }
}
