// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite.
package net.minecraft.client.renderer.texture;

/** A named region of a texture atlas. */
public record TextureAtlasSprite(String name) {
}
