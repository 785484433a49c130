package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.registry.FrontSounds;
import com.torlaria.util.FrontAudio;
import com.torlaria.util.FrontLevels;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Fills flooded cells near players with water up to the cell's flood level, and
 * drains the water it placed once the level falls. Work is spread over ticks by a
 * per-tick block budget.
 */
public final class FloodManager {

    /** Cells on each side of a player that are checked for flooding. */
    private static final int PLAYER_CELL_RANGE = 2;

    /** Columns sampled per side when measuring the floor of a flooded cell. */
    private static final int FLOOR_SAMPLES = 4;

    /**
     * One state per dimension. It is created on a dimension's first tick and dropped only by
     * clear().
     */
    private static final Map<ResourceKey<Level>, State> STATES = new HashMap<>();

    /** Per-dimension flood bookkeeping, kept across ticks. */
    private static final class State {
        /**
         * Keys of the cells worked through round-robin. A cell stays here while it is flooded or
         * still holds tracked water.
         */
        final LongArrayList cells = new LongArrayList();
        /**
         * The next column index for each cell, in the range 0 to size*size-1. A missing key reads
         * as 0, so a new cell starts at its first column.
         */
        final Long2IntOpenHashMap cursors = new Long2IntOpenHashMap();
        /**
         * The cached floor height for each tracked cell. rebuild() drops entries for cells it no
         * longer tracks, which forces a fresh measurement if the cell floods again.
         */
        final Long2IntOpenHashMap floors = new Long2IntOpenHashMap();
        /**
         * This persists across ticks, so work resumes at the next cell instead of always favouring
         * the first ones.
         */
        int cellIndex;
        long rebuiltAt = Long.MIN_VALUE;

    }

    private FloodManager() {
    }

    public static void clear() {
        STATES.clear();
    }

    public static void tick(ServerLevel level) {
        if (!AtmosphereManager.isSimulated(level)) return;
        AtmosphereData data = AtmosphereManager.data(level);
        State state = STATES.computeIfAbsent(level.dimension(), k -> new State());

        if (state.rebuiltAt == Long.MIN_VALUE || level.getGameTime() - state.rebuiltAt >= 20) rebuild(level, data, state);
        if (state.cells.isEmpty()) return;

        // The budget is counted in quarter-blocks. Placing or removing a block costs 4, and
        // scanning a column costs 1. With a config of 64, a tick allows 256 units: 64 placements
        // or 256 column scans.
        int budget = FrontConfig.COMMON.floodBlocksPerTick.get() * 4;
        // Each cell is visited at most once per tick, even when budget is left over.
        for (int visited = 0; budget > 0 && visited < state.cells.size(); visited++) {
            // Wraps here because a rebuild may have shortened the list since the last tick.
            if (state.cellIndex >= state.cells.size()) state.cellIndex = 0;
            long key = state.cells.getLong(state.cellIndex++);
            budget = processCell(level, data, state, key, budget);
        }
    }

    /** Collects the cells near players that are flooded or still hold flood water. */
    private static void rebuild(ServerLevel level, AtmosphereData data, State state) {
        state.rebuiltAt = level.getGameTime();
        state.cells.clear();
        int size = data.cellSize();
        LongOpenHashSet seen = new LongOpenHashSet();
        for (ServerPlayer player : level.players()) {
            // floorDiv keeps negative coordinates in the right cell. With a size of 16, block -1
            // falls in cell -1, not cell 0.
            int pcx = Math.floorDiv(player.getBlockX(), size);
            int pcz = Math.floorDiv(player.getBlockZ(), size);
            for (int dx = -PLAYER_CELL_RANGE; dx <= PLAYER_CELL_RANGE; dx++) {
                for (int dz = -PLAYER_CELL_RANGE; dz <= PLAYER_CELL_RANGE; dz++) {
                    long key = AtmosCell.key(pcx + dx, pcz + dz);
                    AtmosCell cell = data.getCell(key);
                    LongOpenHashSet water = data.floodWaterIfPresent(key);
                    // Levels at or below 0.05 count as dry. processCell uses the same threshold.
                    boolean flooded = cell != null && cell.floodLevel > 0.05f;
                    boolean hasWater = water != null && !water.isEmpty();
                    // Dry cells that still hold water stay tracked so their water gets drained.
                    if (!flooded && !hasWater) continue;
                    // Player ranges can overlap, so each cell is added only once.
                    if (seen.add(key)) {
                        state.cells.add(key);
                        // Only chime when a flood begins in the player's own cell.
                        if (flooded && !state.floors.containsKey(key) && dx == 0 && dz == 0) {
                            FrontAudio.play(player, FrontSounds.FLOOD_RISE, SoundSource.WEATHER, 0.5f, 1.0f);
                        }
                    }
                }
            }
        }
        // Forget floor measurements for cells that are no longer tracked.
        state.floors.keySet().removeIf(k -> !seen.contains(k));
    }

    /**
     * Drains first, then fills, and returns whatever budget is left.
     */
    private static int processCell(ServerLevel level, AtmosphereData data, State state, long key, int budget) {
        AtmosCell cell = data.getCell(key);
        int size = data.cellSize();
        int originX = AtmosCell.keyX(key) * size;
        int originZ = AtmosCell.keyZ(key) * size;
        // With flooding disabled, the level reads as 0, so all tracked water drains.
        float floodLevel = (cell != null && FrontConfig.COMMON.floodingEnabled.get()) ? cell.floodLevel : 0f;

        int floor = state.floors.containsKey(key)
                ? state.floors.get(key)
                : measureFloor(level, originX, originZ, size);
        // If no sample chunk is loaded, nothing is cached and the cell is retried on a later
        // visit.
        if (floor == Integer.MIN_VALUE) return budget;
        state.floors.put(key, floor);

        // floodTop is exclusive. A floor of 62 and a level of 3.7 give floodTop 65, so water sits
        // at y 62 to 64.
        int floodTop = floor + (int) Math.floor(floodLevel);
        LongOpenHashSet water = data.floodWaterIfPresent(key);

        // Only tracked flood water is drained. A cell held by a tsunami keeps its
        // water for the duration.
        if (water != null && !water.isEmpty() && !TsunamiManager.isHeld(level, key)) {
            LongIterator it = water.iterator();
            // Requiring 4 means a removal never drives the budget below zero.
            while (it.hasNext() && budget >= 4) {
                BlockPos pos = BlockPos.of(it.nextLong());
                // While the cell is still flooded, water below the current surface
                // stays; only water above it is drained.
                if (floodLevel > 0.05f && pos.getY() < floodTop) continue;
                // Skip blocks in an unloaded chunk rather than force-loading it, and
                // keep tracking them so they are cleared once the chunk is loaded.
                if (!FrontLevels.loaded(level, pos)) continue;
                // The position stops being tracked even when the block is no longer water, so
                // replaced blocks do not linger in the set.
                removeIfOurs(level, pos);
                it.remove();
                data.setDirty();
                budget -= 4;
            }
        }

        // Under one full block of level, floodTop equals the floor and nothing can be placed.
        if (floodLevel < 1f) return budget;

        int cursor = state.cursors.get(key);
        int columns = size * size;
        int scanned = 0;
        LongOpenHashSet placed = null;
        // At most one pass over the cell's columns per visit. Every column costs 1, even a skipped
        // one.
        while (budget > 0 && scanned < columns) {
            int index = cursor % columns;
            cursor++;
            scanned++;
            budget--;
            // Columns are row-major. With a size of 16, index 37 is x offset 5 and z offset 2.
            int x = originX + (index % size);
            int z = originZ + (index / size);
            // Skip columns in unloaded chunks.
            if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
            // MOTION_BLOCKING counts fluids, so this is the first y above any existing water.
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            if (surface >= floodTop) continue;
            // Columns standing on fluid that this manager did not place are left alone.
            BlockState below = level.getBlockState(new BlockPos(x, surface - 1, z));
            if (!below.getFluidState().isEmpty() && !isTracked(data, key, new BlockPos(x, surface - 1, z))) continue;
            // The cursor has already moved on, so a column cut short by the budget is finished
            // only when the cursor wraps back to it.
            for (int y = surface; y < floodTop && budget >= 4; budget -= 4, y++) {
                BlockPos pos = new BlockPos(x, y, z);
                // Filling stops at the first block that is not air, or that is under cover, so
                // water goes only into open columns.
                if (!level.getBlockState(pos).isAir() || !level.canSeeSky(pos)) break;
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
                // The set is fetched only once a block has actually been placed.
                if (placed == null) placed = data.floodWater(key);
                placed.add(pos.asLong());
                data.setDirty();
            }
        }
        // Stored modulo the column count so the cursor stays in range.
        state.cursors.put(key, cursor % columns);
        return budget;
    }

    /** Whether {@code pos} is flood water this manager placed in the cell. */
    private static boolean isTracked(AtmosphereData data, long key, BlockPos pos) {
        return data.isFloodWater(key, pos.asLong());
    }

    /** The lowest ocean-floor height over a grid of samples, or MIN_VALUE if none is loaded. */
    private static int measureFloor(ServerLevel level, int originX, int originZ, int size) {
        int min = Integer.MAX_VALUE;
        // With a size of 16, the step is 4 and samples sit at offsets 2, 6, 10 and 14. A size
        // below FLOOR_SAMPLES gives a step of 0, and every sample lands on the origin column.
        int step = size / FLOOR_SAMPLES;
        for (int i = 0; i < FLOOR_SAMPLES; i++) {
            for (int j = 0; j < FLOOR_SAMPLES; j++) {
                int x = originX + i * step + step / 2;
                int z = originZ + j * step + step / 2;
                if (!FrontLevels.loaded(level, new BlockPos(x, 0, z))) continue;
                // OCEAN_FLOOR ignores fluids, so standing water does not raise the floor. Taking
                // the lowest sample lets the flood reach the lowest ground.
                min = Math.min(min, level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z));
            }
        }
        return min == Integer.MAX_VALUE ? Integer.MIN_VALUE : min;
    }

    private static void removeIfOurs(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Any water block here is cleared, but other blocks placed since are left as they are.
        if (state.is(Blocks.WATER)) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
