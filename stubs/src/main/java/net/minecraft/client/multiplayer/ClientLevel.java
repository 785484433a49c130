// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * The client's view of a level. The host runs client and server in one process, so instead of
 * receiving chunks and entities over the network this view shares the server level's chunks and reads
 * its entities and time; what is client-only (particles, local sounds, rain and thunder levels) lives here.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;
    private final List<Particle> particles = new ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(server, true);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server.getServer(); }
    @Override public List<? extends Player> players() { return server.players(); }
    @Override public long getGameTime() { return server.getGameTime(); }
    @Override public long getDayTime() { return server.getDayTime(); }
    @Override public long getOverworldClockTime() { return server.getOverworldClockTime(); }

    /** The entities within render distance of the player (the frame then culls by each renderer's box). */
    public Iterable<Entity> entitiesForRendering() {
        Vec3 c = centre();
        double r = renderBlocks();
        return server.getEntities((Entity) null, new AABB(c.x - r, getMinY(), c.z - r, c.x + r, getMinY() + getHeight(), c.z + r),
                e -> true);
    }

    /** The block entities of the loaded chunks within render distance of the player. */
    public List<BlockEntity> blockEntitiesForRendering() {
        Vec3 c = centre();
        int r = (int) renderBlocks() >> 4, cx = (int) Math.floor(c.x) >> 4, cz = (int) Math.floor(c.z) >> 4;
        List<BlockEntity> out = new ArrayList<>();
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                if (hasChunk(x, z)) out.addAll(getChunk(x, z).getBlockEntities().values());
            }
        }
        return out;
    }

    private static Vec3 centre() {
        Player p = Minecraft.getInstance().player;
        return p != null ? p.position() : Vec3.ZERO;
    }

    private static double renderBlocks() { return Minecraft.getInstance().options.getEffectiveRenderDistance() * 16.0; }

    /** Creates the particle with the provider registered for its type; types without one are not shown. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider provider = RegisterParticleProvidersEvent.PROVIDERS.get(options);
        if (provider == null) return;
        Particle p = provider.createParticle(options, this, x, y, z, xd, yd, zd, getRandom());
        if (p != null) particles.add(p);
    }

    public void tickParticles() {
        for (int i = 0; i < particles.size(); i++) particles.get(i).tick();
        particles.removeIf(p -> !p.isAlive());
    }

    /** The live particles that draw a quad. */
    public List<SingleQuadParticle> particles() {
        List<SingleQuadParticle> out = new ArrayList<>();
        for (Particle p : particles) if (p instanceof SingleQuadParticle q) out.add(q);
        return out;
    }

    /** Client-side sounds are heard by nobody here. */
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }
}
