// Stand-in for Minecraft's net.minecraft.world.level.StructureManager.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * A level's structures: the starts of its structure sets (worked out once per start chunk) and placing
 * their pieces into each chunk as it is generated.
 */
public class StructureManager {
    /** How many chunks a structure's pieces may reach from its start chunk. */
    private static final int REACH = 8;
    private final ServerLevel level;
    private final List<StructureSet> sets;
    private final List<Long2ObjectOpenHashMap<StructureStart>> starts = new ArrayList<>();

    public StructureManager(ServerLevel level, List<StructureSet> sets) {
        this.level = level;
        this.sets = new ArrayList<>(sets);
        this.sets.sort(Comparator.comparing(s -> s.structure().value().step()));
        for (int i = 0; i < this.sets.size(); i++) starts.add(new Long2ObjectOpenHashMap<>());
    }

    private List<StructureStart> startsNear(int set, int cx, int cz) {
        StructureSet s = sets.get(set);
        List<StructureStart> out = new ArrayList<>();
        for (ChunkPos p : s.placement().startsNear(level.getSeed(), cx, cz, REACH)) {
            // Minecraft's StructureManager only reads starts that the chunk generator has already
            // stored on chunks. This stub works out each start itself on first use and caches it
            // per set under the packed start chunk. Invalid starts are cached too, and they are
            // only filtered out afterwards.
            StructureStart start = starts.get(set).computeIfAbsent(p.pack(), k -> s.structure().value().generate(
                    new Structure.GenerationContext(level.getChunkSource().getGenerator(), level.getChunkSource().randomState(),
                            level.getSeed(), p, level)));
            if (start.isValid()) out.add(start);
        }
        return out;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> predicate) {
        for (int i = 0; i < sets.size(); i++) {
            if (!predicate.test(sets.get(i).structure())) continue;
            for (StructureStart start : startsNear(i, pos.getX() >> 4, pos.getZ() >> 4))
                for (StructurePiece piece : start.getPieces())
                    if (piece.getBoundingBox().isInside(pos)) return start;
        }
        return StructureStart.INVALID_START;
    }

    /** Post-processes every piece that reaches into the new chunk (underground steps first). */
    public void placeIn(ChunkAccess chunk) {
        ChunkPos cp = chunk.getPos();
        BoundingBox box = new BoundingBox(cp.getMinBlockX(), level.getMinY(), cp.getMinBlockZ(),
                cp.getMaxBlockX(), level.getMaxY(), cp.getMaxBlockZ());
        for (int i = 0; i < sets.size(); i++) {
            for (StructureStart start : startsNear(i, cp.x(), cp.z())) {
                for (StructurePiece piece : start.getPieces()) {
                    if (!piece.getBoundingBox().intersects(box)) continue;
                    RandomSource random = RandomSource.create(level.getSeed() ^ cp.pack() * 31 + start.chunkPos().pack());
                    piece.postProcess(level, this, level.getChunkSource().getGenerator(), random, box, cp,
                            new BlockPos(start.chunkPos().getMiddleBlockX(), 0, start.chunkPos().getMiddleBlockZ()));
                }
            }
        }
    }
}
