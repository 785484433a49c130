// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A server world. Chunks within {@link #TICK_RADIUS} of a player, and forced chunks, tick: their entities,
 * block entities and (3 spots per section holding set blocks) random ticks.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    /**
     * Fixed at 8 chunks, where Minecraft takes the ticking range from the server's simulation
     * distance setting.
     */
    public static final int TICK_RADIUS = 8;
    private final MinecraftServer server;
    private final long seed;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final LongOpenHashSet forced = new LongOpenHashSet();
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType,
            ChunkGenerator generator, long seed, List<StructureSet> structureSets, RegistryAccess registryAccess) {
        super(dimension, dimensionType, generator, new RandomState(seed), registryAccess, false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, randomState);
        this.structureManager = new StructureManager(this, structureSets);
    }

    @Override public ServerLevel getLevel() { return this; }
    public long getSeed() { return seed; }
    @Override public MinecraftServer getServer() { return server; }
    @Override public List<ServerPlayer> players() { return players; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public StructureManager structureManager() { return structureManager; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public long getOverworldClockTime() { return this == server.overworld() ? dayTime : server.overworld().getDayTime(); }

    @Override
    protected void generate(LevelChunk chunk) {
        // Every step runs at once in this call, with join blocking on the noise fill, whereas
        // Minecraft runs generation as staged, asynchronous chunk statuses.
        WorldGenRegion region = new WorldGenRegion(this);
        generator.fillFromNoise(Blender.empty(), randomState, structureManager, chunk).join();
        generator.buildSurface(region, structureManager, randomState, chunk);
        generator.applyCarvers(region, seed, randomState, new BiomeManager(generator.getBiomeSource(), randomState), structureManager, chunk);
        structureManager.placeIn(chunk);
        generator.spawnOriginalMobs(region);
    }

    /** Adds a joining player (also as an entity of this level). */
    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        addFreshEntity(player);
        // The chunks around a joining player load at once, as the game sends them before play.
        for (int dx = -TICK_RADIUS; dx <= TICK_RADIUS; dx++)
            for (int dz = -TICK_RADIUS; dz <= TICK_RADIUS; dz++)
                getChunk((player.getBlockX() >> 4) + dx, (player.getBlockZ() >> 4) + dz);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        boolean changed = add ? forced.add(key) : forced.remove(key);
        if (add) getChunk(chunkX, chunkZ);
        return changed;
    }

    @Override
    public boolean isPositionEntityTicking(BlockPos pos) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        if (!hasChunk(cx, cz)) return false;
        if (forced.contains(ChunkPos.pack(cx, cz))) return true;
        for (ServerPlayer p : players)
            if (Math.abs((p.getBlockX() >> 4) - cx) <= TICK_RADIUS && Math.abs((p.getBlockZ() >> 4) - cz) <= TICK_RADIUS) return true;
        return false;
    }

    /** Particles are shown by clients; this host's server sends them nowhere. */
    public int sendParticles(ParticleOptions options, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Always 0 here, where Minecraft returns how many nearby players it sent the particles to.
        return 0;
    }

    /** One game tick: time, chunks around players, entities, block entities, random ticks. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        gameTime++;
        if (!dimensionType.hasFixedTime()) dayTime++;
        LongOpenHashSet ticking = new LongOpenHashSet(forced);
        for (ServerPlayer p : players)
            for (int dx = -TICK_RADIUS; dx <= TICK_RADIUS; dx++)
                for (int dz = -TICK_RADIUS; dz <= TICK_RADIUS; dz++)
                    ticking.add(ChunkPos.pack((p.getBlockX() >> 4) + dx, (p.getBlockZ() >> 4) + dz));
        for (long key : ticking) {
            ChunkPos cp = ChunkPos.unpack(key);
            getChunk(cp.x(), cp.z());
        }
        tickEntities();
        tickBlockEntities();
        for (long key : ticking) {
            LevelChunk chunk = chunks.get(key);
            // The count is fixed at 3 here, where Minecraft reads it from the randomTickSpeed game
            // rule.
            if (chunk != null) chunk.forRandomStored(3, random, (pos, state) -> {
                if (state.isRandomlyTicking()) state.randomTick(this, pos, random);
            });
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    @Override
    protected void tickEntity(Entity e) {
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e));
        if (e instanceof ServerPlayer p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
        super.tickEntity(e);
        if (e instanceof ServerPlayer p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
    }
}
