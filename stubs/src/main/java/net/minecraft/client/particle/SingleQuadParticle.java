// Stand-in for Minecraft's net.minecraft.client.particle.SingleQuadParticle.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A particle drawn as one camera-facing textured quad. */
public abstract class SingleQuadParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize = 0.1f;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    /** Colour is not kept: the stand-in's buffers keep only positions. */
    public void setColor(float r, float g, float b) {}

    public void setAlpha(float alpha) {}

    public void setSpriteFromAge(SpriteSet sprites) {
        if (isAlive()) sprite = sprites.get(age, lifetime);
    }

    public abstract Layer getLayer();

    /** Emits the quad around the particle, relative to the camera, facing +z of the given pose. */
    public void extract(VertexConsumer buffer, PoseStack.Pose pose, double camX, double camY, double camZ, float partialTick) {
        float px = (float) (x - camX), py = (float) (y - camY), pz = (float) (z - camZ), s = quadSize;
        int light = getLightCoords(partialTick);
        float[][] corners = {{-s, -s}, {-s, s}, {s, s}, {s, -s}};
        for (float[] c : corners) {
            buffer.addVertex(pose, px + c[0], py + c[1], pz).setUv(c[0] > 0 ? 1 : 0, c[1] > 0 ? 0 : 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0, 0, 1);
        }
    }

    public enum Layer { OPAQUE, TRANSLUCENT }
}
