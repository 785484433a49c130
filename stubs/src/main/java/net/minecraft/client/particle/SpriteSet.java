// Stand-in for Minecraft's net.minecraft.client.particle.SpriteSet.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The sprites of one particle type; the stand-in loads no textures, so the set holds one sprite. */
public final class SpriteSet {
    private final TextureAtlasSprite sprite;

    public SpriteSet(String name) {
        this.sprite = new TextureAtlasSprite(name);
    }

    public TextureAtlasSprite first() { return sprite; }

    public TextureAtlasSprite get(int age, int lifetime) { return sprite; }
}
