/*
 * Starts a Host through WeatherEffectsTest.start and checks what world generation places. visit
 * finds the nearest structure start by scanning placement regions ring by ring, then moves the
 * player above it and ticks. The overworld test runs visit for each StructureKind outside
 * upper_air and for the volcano, and counts blocks with count. The upper_air test instead scans a
 * 192x192 column square of that dimension. Both tests keep their Host in h for the @AfterEach
 * stop.
 */
package com.torlaria.world;

import static com.torlaria.world.WeatherEffectsTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlaria.entity.RadarDroneEntity;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontDimensions;
import com.torlaria.registry.FrontStructures;
import com.torlaria.worldgen.StructureKind;
import com.torlaria.worldgen.UpperAirChunkGenerator;
import host.Host;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the world generates: the mod's structures in the overworld and the upper_air dimension's terrain. */
class WorldgenTest {
    Host h;

    @AfterEach
    void stop() { h.stop(); }

    /** The player walks to the nearest start of the structure (found as /locate finds one) and looks around. */
    BlockPos visit(ResourceKey<StructureSet> set, ResourceKey<Structure> structure, int spacing) {
        ServerLevel l = h.overworld;
        var placement = (RandomSpreadStructurePlacement) h.registries.lookupOrThrow(Registries.STRUCTURE_SET).getValue(set).placement();
        // Rings of Chebyshev radius 0..29 around region (0,0), nearest first.
        for (int r = 0; r < 30; r++)
            for (int i = -r; i <= r; i++)
                for (int j = -r; j <= r; j++) {
                    // Only the ring's border; the inner cells belong to smaller r.
                    if (Math.max(Math.abs(i), Math.abs(j)) != r) continue;
                    // i * spacing turns a region index into a chunk coordinate in that region, and
                    // the placement gives that region's one candidate chunk for the seed.
                    ChunkPos c = placement.getPotentialStructureChunk(Host.SEED, i * spacing, j * spacing);
                    int x = c.getMiddleBlockX(), z = c.getMiddleBlockZ();
                    BlockPos at = new BlockPos(x, l.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z);
                    // A candidate chunk need not hold the structure, so a piece must exist at the
                    // surface point.
                    if (!l.structureManager().getStructureWithPieceAt(at, s -> s.is(structure)).isValid()) continue;
                    // The player hovers 40 blocks above, and five ticks pass before the caller
                    // inspects the area.
                    h.player.snapTo(x + 0.5, at.getY() + 40, z + 0.5);
                    h.tick(5);
                    return at;
                }
        throw new AssertionError("no " + structure.identifier() + " within 30 regions");
    }

    /**
     * Expects, for each overworld kind, one chest with that kind's loot table near its start (none
     * when the kind has no table) plus kind-specific features, then a built and discovered
     * volcano.
     */
    @Test
    void overworldStructuresAndVolcanoes(@TempDir Path dir) throws Exception {
        h = start(dir, "");
        ServerLevel l = h.overworld;
        for (StructureKind kind : StructureKind.values()) {
            if (kind.upperAir()) continue;
            BlockPos at = visit(FrontStructures.STRUCTURE_SETS.get(kind), FrontStructures.STRUCTURES.get(kind), kind.spacing());
            Map<Block, Integer> chests = new HashMap<>();
            ChunkPos c = new ChunkPos(at);
            // Scans the start's chunk and its eight neighbours, because pieces can reach past the
            // start chunk.
            for (int cx = c.x() - 1; cx <= c.x() + 1; cx++)
                for (int cz = c.z() - 1; cz <= c.z() + 1; cz++)
                    for (BlockEntity be : l.getChunk(cx, cz).getBlockEntities().values())
                        if (be instanceof ChestBlockEntity chest && chest.getLootTable() != null && chest.getLootTable().equals(kind.lootTable()))
                            chests.merge(be.getBlockState().getBlock(), 1, Integer::sum);
            // Keys are blocks, so a match needs exactly one plain CHEST carrying the table.
            assertEquals(kind.lootTable() == null ? Map.of() : Map.of(Blocks.CHEST, 1), chests, kind + " loot chest");
            if (kind == StructureKind.RADAR_OUTPOST) {
                // inflate(16) grows the one-block box to 33 blocks on each axis.
                assertEquals(1, l.getEntitiesOfClass(RadarDroneEntity.class, new AABB(at).inflate(16)).size(), "the outpost's drone");
                assertFalse(count(l, at, 8, FrontBlocks.RADAR_DISH.get()) == 0);
            }
            if (kind == StructureKind.BALLOON_WRECK) {
                int scorched = 0;
                // 16 each way horizontally and 30 down and up: 33x61x33 blocks.
                for (BlockPos q : BlockPos.betweenClosed(at.offset(-16, -30, -16), at.offset(16, 30, 16)))
                    if (l.getBlockState(q).is(Blocks.COARSE_DIRT)) {
                        scorched++;
                        // Grass directly above coarse dirt would mean the dirt is not the top
                        // layer.
                        assertFalse(l.getBlockState(q.above()).is(Blocks.GRASS_BLOCK), "the scorch circle is the ground layer at " + q);
                    }
                assertTrue(scorched > 80, "the scorch circle");
            }
        }

        // 80 is passed as the region size in chunks for the volcano search.
        BlockPos volcano = visit(FrontStructures.VOLCANO_SET, FrontStructures.VOLCANO_STRUCTURE, 80);
        assertTrue(count(l, volcano, 12, Blocks.BASALT) + count(l, volcano, 12, Blocks.BLACKSTONE) > 50, "the cone is built");
        // 100 ticks give the manager time to find the volcano near the player.
        h.tick(100);
        assertNotNull(VolcanoManager.nearest(l, h.player.position(), 128), "the volcano is discovered near the player");
    }

    /**
     * The box is 2r+1 wide and runs from 30 below to 60 above; r=12 scans 25x91x25 blocks.
     */
    static int count(ServerLevel l, BlockPos at, int r, Block block) {
        int n = 0;
        for (BlockPos q : BlockPos.betweenClosed(at.offset(-r, -30, -r), at.offset(r, 60, r))) if (l.getBlockState(q).is(block)) n++;
        return n;
    }

    @Test
    void upperAirTerrain(@TempDir Path dir) throws Exception {
        h = start(dir, "");
        ServerLevel air = h.server.getLevel(FrontDimensions.UPPER_AIR_LEVEL);
        assertTrue(air.getChunkSource().getGenerator() instanceof UpperAirChunkGenerator);
        Map<Block, Integer> found = new HashMap<>();
        int floating = 0;
        // x and z each run -96..95, a 192x192 square around the origin.
        for (int x = -96; x < 96; x++)
            for (int z = -96; z < 96; z++) {
                int top = air.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
                // A surface height at the world floor means the column is empty.
                if (top <= air.getMinY()) continue;
                boolean bottom = false;
                // Walks down at most 24 blocks; after the first air, blocks are no longer counted,
                // so found holds only the top layer of each platform.
                for (int y = top - 1; y >= top - 24 && y >= air.getMinY(); y--) {
                    Block b = air.getBlockState(new BlockPos(x, y, z)).getBlock();
                    if (b == Blocks.AIR) bottom = true;
                    else if (!bottom) found.merge(b, 1, Integer::sum);
                }
                // A column floats when its top slab ends within 24 blocks and the world floor
                // below it is air.
                if (bottom && air.getBlockState(new BlockPos(x, air.getMinY(), z)).isAir()) floating++;
            }
        assertTrue(floating > 100, "platforms float over empty air");
        for (Block b : new Block[] {FrontBlocks.CLOUD_STONE.get(), FrontBlocks.CHARGED_CRYSTAL_BLOCK.get(), FrontBlocks.RIME_BLOCK.get()})
            assertTrue(found.getOrDefault(b, 0) > 0, "found " + found);
    }
}
