// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** How submitted geometry is drawn: a named pipeline and its texture (none for untextured types). */
public record RenderType(String name, @Nullable Identifier texture) {
}
