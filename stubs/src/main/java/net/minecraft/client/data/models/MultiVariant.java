// Stand-in for Minecraft's net.minecraft.client.data.models.MultiVariant.
package net.minecraft.client.data.models;

import net.minecraft.resources.Identifier;

/** The model a block state shows, turned {@code y} degrees about the vertical axis. */
public record MultiVariant(Identifier model, int y) {

}
