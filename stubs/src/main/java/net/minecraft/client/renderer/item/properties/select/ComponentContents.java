// Stand-in for Minecraft's net.minecraft.client.renderer.item.properties.select.ComponentContents.
package net.minecraft.client.renderer.item.properties.select;

import net.minecraft.core.component.DataComponentType;

/** An item model "select" property: the value of one data component on the stack. */
public record ComponentContents<T>(DataComponentType<T> componentType) {
}
