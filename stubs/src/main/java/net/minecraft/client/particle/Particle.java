// Stand-in for Minecraft's net.minecraft.client.particle.Particle.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

/** A client-only point that moves under gravity and friction, lands on the terrain and expires. */
public abstract class Particle {
    protected final ClientLevel level;
    protected double x, y, z, xd, yd, zd;
    protected float gravity, friction = 0.98f;
    protected int age, lifetime;
    protected boolean onGround;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        // Fixed at 20 ticks, where Minecraft picks a random lifetime for each particle.
        this.lifetime = 20;
    }

    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        x += xd;
        y += yd;
        z += zd;
        // The particle lands on the heightmap's top for its column, where Minecraft collides the
        // particle's box with the blocks around it.
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
        onGround = yd <= 0 && y <= ground;
        if (onGround) {
            y = ground;
            yd = 0;
        }
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    protected int getLightCoords(float partialTick) {
        return LevelRenderer.getLightCoords(level, BlockPos.containing(x, y, z));
    }

    public void remove() { removed = true; }

    public boolean isAlive() { return !removed; }
}
