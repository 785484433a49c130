// Stand-in for Minecraft's net.minecraft.world.level.Level.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A world: chunks holding only the blocks that were set over the generator's terrain rule, the block
 * entities (made when a block with an entity is set, ticked through the block's ticker) and the entities
 * (found by box queries, ticked each tick, dropped once removed).
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    protected final ResourceKey<Level> dimension;
    protected final DimensionType dimensionType;
    protected final ChunkGenerator generator;
    protected final RandomState randomState;
    protected final RegistryAccess registryAccess;
    private final boolean clientSide;
    protected final RandomSource random = RandomSource.create();
    protected final Long2ObjectOpenHashMap<LevelChunk> chunks;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    private final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime, dayTime;
    /** True while a chunk is being generated: blocks set then get no placement callbacks. */
    protected boolean generating;

    private record TickingBlockEntity(BlockEntity blockEntity, Runnable tick) {}

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, ChunkGenerator generator,
            RandomState randomState, RegistryAccess registryAccess, boolean clientSide) {
        this(dimension, dimensionType, generator, randomState, registryAccess, clientSide, new Long2ObjectOpenHashMap<>());
    }

    /** A level sharing another level's chunks (the client's copy of the server's world). */
    protected Level(Level shared, boolean clientSide) {
        this(shared.dimension, shared.dimensionType, shared.generator, shared.randomState, shared.registryAccess, clientSide, shared.chunks);
    }

    private Level(ResourceKey<Level> dimension, DimensionType dimensionType, ChunkGenerator generator, RandomState randomState,
            RegistryAccess registryAccess, boolean clientSide, Long2ObjectOpenHashMap<LevelChunk> chunks) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.generator = generator;
        this.randomState = randomState;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
        this.chunks = chunks;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    public boolean isClientSide() { return clientSide; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public DamageSources damageSources() { return damageSources; }
    @Override public int getMinY() { return dimensionType.minY(); }
    @Override public int getHeight() { return dimensionType.height(); }
    public int getSeaLevel() { return generator.getSeaLevel(); }
    public RandomSource getRandom() { return random; }
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }

    /** Host: vanilla /time sets this. */
    public void setDayTime(long time) { dayTime = time; }
    /** Host: a reload restores the saved clock. */
    public void setGameTime(long time) { gameTime = time; }
    /** Time of the overworld clock that days, nights and seasons follow. */
    public long getOverworldClockTime() { return dayTime; }
    public abstract MinecraftServer getServer();
    public abstract List<? extends Player> players();

    // --- chunks and blocks ---

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) { return chunks.containsKey(ChunkPos.pack(chunkX, chunkZ)); }

    /** The chunk, loading (and generating) it when absent. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // An absent chunk is always generated fresh here; Minecraft's chunk source would first try
        // to load it from disk.
        long key = ChunkPos.pack(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ), generator, randomState);
            chunks.put(key, chunk);
            boolean was = generating;
            generating = true;
            try {
                generate(chunk);
            } finally {
                generating = was;
            }
        }
        return chunk;
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** Fills a newly loaded chunk. */
    protected void generate(LevelChunk chunk) {}

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Outside the build height this gives plain air; Minecraft gives void air.
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return getChunk(x >> 4, z >> 4).getHeight(type, x & 15, z & 15);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return generator.getBiomeSource().getNoiseBiome(pos.getX(), pos.getY(), pos.getZ(), randomState);
    }

    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()); }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // No neighbour updates, shape updates or client sends follow here, and the old block gets
        // no removal callback, unlike Minecraft, where flag 1 notifies neighbours and flag 2 sends
        // the change to clients.
        if (isOutsideBuildHeight(pos.getY())) return false;
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, flags);
        if (old == null || old == state) return false;
        BlockPos key = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        BlockEntity be = chunk.getBlockEntities().get(key);
        if (be != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            be.setRemoved();
            chunk.getBlockEntities().remove(key);
            be = null;
        }
        if (be != null) {
            be.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock eb) {
            be = eb.newBlockEntity(key, state);
            if (be != null) {
                be.setLevel(this);
                chunk.getBlockEntities().put(key, be);
                if (!clientSide) addTicker(eb, state, be, be.getType());
            }
        }
        if (!generating && !clientSide) state.onPlace(this, key, old, false);
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void addTicker(EntityBlock block, BlockState state, BlockEntity be, BlockEntityType<T> type) {
        BlockEntityTicker<T> ticker = block.getTicker(this, state, type);
        if (ticker != null)
            blockEntityTickers.add(new TickingBlockEntity(be, () -> ticker.tick(this, be.getBlockPos(), be.getBlockState(), (T) be)));
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        // movedByPiston is ignored; Minecraft adds the moved-by-piston flag to the update.
        return setBlock(pos, leftFluid(getFluidState(pos)), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) { return destroyBlock(pos, dropBlock, null); }

    /** Breaks the block (leaving its fluid); with dropBlock its item drops at the spot. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        // The breaker is ignored and no break particles or sound play; Minecraft plays the break
        // effect and passes the block entity and breaker to the drops.
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && this instanceof net.minecraft.server.level.ServerLevel server)
            Block.dropResources(state, server, pos);
        return setBlock(pos, leftFluid(getFluidState(pos)), 3);
    }

    /** What stays when a block goes: its fluid's block, else air. */
    private static BlockState leftFluid(FluidState fluid) {
        return (fluid == FluidState.WATER ? Blocks.WATER : fluid == FluidState.LAVA ? Blocks.LAVA : Blocks.AIR).defaultBlockState();
    }

    /** Client copies share this level's chunks and block entities, so there is nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        // An unloaded chunk gives null here; Minecraft loads it through getChunkAt and also
        // creates a missing block entity.
        if (isOutsideBuildHeight(pos.getY()) || !hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) return null;
        return getChunkAt(pos).getBlockEntities().get(pos);
    }

    /** Redstone comparators read nothing here. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {}

    /** Walks the ray block by block; the first block whose collision (or outline) shape the ray enters is hit. */
    public BlockHitResult clip(ClipContext ctx) {
        // The ray is sampled four times per block length and each shape is tested only by its
        // bounding box, so a ray can cut a block corner unseen or hit the empty part of a non-cube
        // shape; Minecraft steps every block crossing exactly and clips the shape itself. A fluid
        // is hit at the sample point rather than at its surface.
        Vec3 from = ctx.from(), to = ctx.to(), d = to.subtract(from);
        double len = d.length();
        int steps = Math.max(1, (int) Math.ceil(len * 4));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(d.scale((double) i / steps));
            BlockPos bp = BlockPos.containing(p);
            if (bp.equals(last)) continue;
            BlockState s = getBlockState(bp);
            boolean solid = !s.isAir() && !s.canBeReplaced() && s.getFluidState().isEmpty();
            boolean fluid = ctx.fluid() == ClipContext.Fluid.ANY && !s.getFluidState().isEmpty();
            if (solid && !fluid) {
                net.minecraft.world.phys.shapes.VoxelShape shape = ctx.block() == ClipContext.Block.COLLIDER ? s.getCollisionShape(this, bp) : s.getShape(this, bp);
                BlockHitResult hit = shape.isEmpty() ? null : enter(shape.bounds().move(bp.getX(), bp.getY(), bp.getZ()), from, to, bp);
                if (hit != null) return hit;
            } else if (fluid) {
                net.minecraft.core.Direction face = net.minecraft.core.Direction.UP;
                if (last != null) for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values())
                    if (bp.getX() + dir.getStepX() == last.getX() && bp.getY() + dir.getStepY() == last.getY() && bp.getZ() + dir.getStepZ() == last.getZ()) face = dir;
                return new BlockHitResult(p, face, bp, false);
            }
            last = bp;
        }
        // A miss always faces up here; Minecraft uses the face pointing back along the ray.
        return BlockHitResult.miss(to, net.minecraft.core.Direction.UP, BlockPos.containing(to));
    }

    /** Where the segment a-b first enters the box (slab test), on which face; null if it misses. */
    private static BlockHitResult enter(AABB box, Vec3 a, Vec3 b, BlockPos pos) {
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ}, o = {a.x, a.y, a.z}, d = {b.x - a.x, b.y - a.y, b.z - a.z};
        double t0 = 0, t1 = 1;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) { if (o[i] < lo[i] || o[i] > hi[i]) return null; continue; }
            double ta = (lo[i] - o[i]) / d[i], tb = (hi[i] - o[i]) / d[i];
            if (Math.min(ta, tb) > t0) { t0 = Math.min(ta, tb); axis = i; }
            t1 = Math.min(t1, Math.max(ta, tb));
            if (t0 > t1) return null;
        }
        // Entering across x, y or z while moving + hits the west, down or north face, else the opposite one.
        net.minecraft.core.Direction face = net.minecraft.core.Direction.values()[axis < 0 ? 1 : new int[] {4, 0, 2}[axis] + (d[axis] > 0 ? 0 : 1)];
        return new BlockHitResult(a.add(b.subtract(a).scale(t0)), face, pos, axis < 0);
    }

    // --- entities ---

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || byUuid.containsKey(entity.getUUID())) return false;
        entities.add(entity);
        byUuid.put(entity.getUUID(), entity);
        return true;
    }

    public Entity getEntity(UUID id) {
        Entity e = byUuid.get(id);
        return e != null && !e.isRemoved() && e.level() == this ? e : null;
    }

    public Iterable<Entity> getAllEntities() {
        return entities.stream().filter(e -> !e.isRemoved() && e.level() == this).toList();
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && !e.isRemoved() && e.level() == this && e.getBoundingBox().intersects(box) && predicate.test(e))
                out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.isRemoved() && e.level() == this && e.getBoundingBox().intersects(box) && predicate.test(type.cast(e)))
                out.add(type.cast(e));
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public Player getNearestPlayer(Entity entity, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            double d = p.distanceToSqr(entity);
            if (!p.isSpectator() && d < bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    /** Whether entities and block entities at pos are ticked. */
    public boolean isPositionEntityTicking(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    /** Ticks every live entity in a ticking chunk once, then drops the removed ones and those that left. */
    protected void tickEntities() {
        // Every loaded chunk counts as ticking here; Minecraft ticks entities only in chunks
        // within simulation distance of a player.
        for (Entity e : new ArrayList<>(entities))
            if (!e.isRemoved() && e.level() == this && isPositionEntityTicking(e.blockPosition())) tickEntity(e);
        entities.removeIf(e -> {
            boolean gone = e.isRemoved() || e.level() != this;
            if (gone) byUuid.remove(e.getUUID(), e);
            return gone;
        });
    }

    protected void tickEntity(Entity e) { e.tick(); }

    protected void tickBlockEntities() {
        for (TickingBlockEntity t : new ArrayList<>(blockEntityTickers))
            if (!t.blockEntity().isRemoved() && isPositionEntityTicking(t.blockEntity().getBlockPos())) t.tick().run();
        blockEntityTickers.removeIf(t -> t.blockEntity().isRemoved());
    }

    // --- weather, effects ---

    public void setRainLevel(float v) {}
    /**
     * This and setRainLevel discard the value; Minecraft stores rain and thunder levels for its
     * weather.
     */
    public void setThunderLevel(float v) {}

    /** Client-side effects: the client level shows them; elsewhere they go nowhere. */
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {}

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    /** Sounds heard by players: server-side they are not played anywhere in this host. */
    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

}
