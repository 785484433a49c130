// Stand-in for Minecraft's net.minecraft.client.resources.model.sprite.Material.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

/** A texture named for a model (written as its id in model files). */
public record Material(Identifier texture) {
}
