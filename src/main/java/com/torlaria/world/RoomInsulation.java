package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.util.FrontLevels;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An enclosed space holds toward 20&deg;C instead of the outdoor temperature. "Enclosed" is computed
 * by flooding the air from the requesting position through a cap of
 * {@link FrontConfig#COMMON insulationMaxVolume} blocks — if more than {@code maxVolume} reachable
 * blocks are open, any reachable block sees the sky, or the flood reaches an unloaded block, the
 * space is outdoors. An open doorway is open space in the flood, not a seal.
 */
public final class RoomInsulation {

    private static final float COMFORT = 20f;
    /** How long a flood-fill result is trusted before the room is re-scanned. */
    private static final long CACHE_TICKS = 200;

    /**
     * A flood-fill outcome, stamped with the game time it was computed at.
     */
    private record Result(long time, boolean enclosed, float insulation) {}

    private static final Long2ObjectOpenHashMap<Result> CACHE = new Long2ObjectOpenHashMap<>();

    private RoomInsulation() {}

    public static void clear() {
        CACHE.clear();
    }

    /**
     * The temperature the body actually experiences at {@code pos}: the outdoor value itself when
     * open, blended toward {@link #COMFORT} inside a sealed room, more strongly with better wall
     * insulation.
     */
    public static float effectiveTemperature(ServerLevel level, BlockPos pos, float outdoor) {
        Result r = evaluate(level, pos);
        if (!r.enclosed) return outdoor;
        // The seal runs from 0.5 with no panels to 0.9 with all panels. With 0 degrees outdoors
        // and insulation 0.5, the seal is 0.7 and the result is 14 degrees.
        float seal = 0.5f + 0.4f * r.insulation;
        return outdoor + (COMFORT - outdoor) * seal;
    }

    /** Wall insulation score of the enclosure near {@code pos}, or 0 when outdoors. */
    public static float insulation(ServerLevel level, BlockPos pos) {
        Result r = evaluate(level, pos);
        return r.enclosed ? r.insulation : 0f;
    }

    public static boolean isEnclosed(ServerLevel level, BlockPos pos) {
        return evaluate(level, pos).enclosed;
    }

    private static Result evaluate(ServerLevel level, BlockPos pos) {
        // The dimension hash is folded into the key, so the same position in different dimensions
        // normally caches separately.
        long key = pos.asLong() ^ ((long) level.dimension().identifier().hashCode() << 1);
        long now = level.getGameTime();
        Result cached = CACHE.get(key);
        // A result is reused for up to 200 ticks, so walls built or broken in that time are not
        // noticed until it expires.
        if (cached != null && now - cached.time < CACHE_TICKS) {
            return cached;
        }
        // When the cache passes 4096 entries it is emptied wholesale rather than pruned.
        if (CACHE.size() > 4096) {
            CACHE.clear();
        }
        Result computed = fill(level, pos, now);
        CACHE.put(key, computed);
        return computed;
    }

    private static Result fill(ServerLevel level, BlockPos start, long now) {
        int maxVolume = FrontConfig.COMMON.insulationMaxVolume.get();
        LongOpenHashSet seen = new LongOpenHashSet();
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        // A start inside a non-open block retries one block up.
        BlockPos origin = isOpen(level, start) ? start : start.above();
        if (!isOpen(level, origin)) {
            // Standing inside a solid block or panel: no room, no protection.
            return new Result(now, false, 0f);
        }
        queue.enqueue(origin.asLong());
        seen.add(origin.asLong());
        int boundary = 0;
        int insulated = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        while (!queue.isEmpty()) {
            BlockPos current = BlockPos.of(queue.dequeueLong());
            // Any reached block that sees the sky makes the whole space outdoors.
            if (level.canSeeSky(current)) {
                return new Result(now, false, 0f);
            }
            for (Direction dir : Direction.values()) {
                cursor.setWithOffset(current, dir);
                // An unloaded neighbour is unknown space — treat the area as outdoors rather than
                // guess, so half-loaded edges never grant comfort.
                if (!FrontLevels.loaded(level, cursor)) {
                    return new Result(now, false, 0f);
                }
                long key = cursor.asLong();
                if (seen.contains(key)) {
                    continue;
                }
                if (isOpen(level, cursor)) {
                    seen.add(key);
                    // Reaching the volume cap ends the flood as outdoors, so huge caverns never
                    // count as rooms.
                    if (seen.size() > maxVolume) {
                        return new Result(now, false, 0f);
                    }
                    queue.enqueue(key);
                } else {
                    // Boundary is counted per face, so a wall block touched by two air blocks
                    // counts twice.
                    boundary++;
                    if (level.getBlockState(cursor).is(FrontBlocks.INSULATED_PANEL.get())) {
                        insulated++;
                    }
                }
            }
        }
        // Insulation is the fraction of boundary faces that are panels, in [0, 1]. The zero check
        // covers a flood with no boundary faces.
        float ins = boundary == 0 ? 0f : (float) insulated / boundary;
        return new Result(now, true, ins);
    }

    /** Breathable air for room-flooding purposes: not a full block, and not an insulated wall. */
    private static boolean isOpen(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Panels are not full blocks, so they are excluded explicitly to act as walls.
        return !state.isCollisionShapeFullBlock(level, pos)
                && !state.is(FrontBlocks.INSULATED_PANEL.get());
    }
}
