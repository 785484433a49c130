/*
 * Checks three ways water is put on land and removed: a cell flood level, a tsunami wave and a
 * storm surge entity, each in a world started through WeatherEffectsTest.start. Each test first
 * walks along x until the continent noise of the fixed seed gives the land or deep sea it needs,
 * snaps the player there, then measures through floodWater, which counts water the atmosphere data
 * still tracks.
 */
package com.torlaria.world;

import static com.torlaria.world.WeatherEffectsTest.start;
import static com.torlaria.world.WeatherEffectsTest.weather;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.entity.FloodSurgeEntity;
import com.torlaria.entity.TsunamiEntity;
import com.torlaria.registry.FrontEntities;
import host.Host;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Water the weather brings onto land, and takes away again. */
class FloodTest {
    Host h;

    @AfterEach
    void stop() { h.stop(); }

    /** Flood water the managers placed and still track, counted where it still stands. */
    static int floodWater(ServerLevel l) {
        // Sums over every cell's set; a tracked position whose block is no longer water, or a
        // water block not tracked, adds nothing.
        int n = 0;
        for (LongOpenHashSet set : AtmosphereManager.data(l).allFloodWater().values())
            for (long p : set) if (l.getBlockState(BlockPos.of(p)).is(Blocks.WATER)) n++;
        return n;
    }

    @Test
    void floodedCellFillsAndDrains(@TempDir Path dir) throws Exception {
        h = start(dir, "");
        ServerLevel l = h.overworld;
        // Inland, where the cell's lowest ground is not a sea floor.
        int x = (int) h.player.getX();
        while (!(land(x - 64, -64) && land(x + 64, 64) && land(x - 64, 64) && land(x + 64, -64))) x += 32;
        // Reached after stepping x east 32 blocks at a time, with no bound, until all four corners
        // 64 blocks out diagonally read as land.
        h.player.snapTo(x + 0.5, l.getHeight(Heightmap.Types.MOTION_BLOCKING, x, 0), 0.5);
        h.tick(20);
        weather(h, c -> c.floodLevel = 3);
        h.tick(100);
        AtmosphereData data = AtmosphereManager.data(l);
        // The drain check reads this same set object again, so it passes only if the manager
        // empties this set in place rather than replacing it.
        LongOpenHashSet mine = data.floodWaterIfPresent(AtmosphereManager.cellKey(l, h.player.blockPosition()));
        assertNotNull(mine);
        long[] placed = mine.toLongArray();
        assertTrue(placed.length > 0 && floodWater(l) >= placed.length, "the player's cell fills with water");

        weather(h, c -> c.floodLevel = 0);
        h.tick(100);
        assertTrue(mine.isEmpty() && floodWater(l) == 0, "the water drains");
        // Every position that held flood water must be air again, not just no longer water.
        for (long p : placed) assertTrue(l.getBlockState(BlockPos.of(p)).isAir());
    }

    @Test
    void tsunamiRunsUpTheCoastAndRecedes(@TempDir Path dir) throws Exception {
        // The appended config sets how long tsunami water holds; the 400 ticks waited at the end
        // exceed these 200.
        h = start(dir, "[tsunamis]\ntsunamiFloodHoldTicks = 200\n");
        ServerLevel l = h.overworld;
        // A player on land some 40 blocks from a coast that faces deep sea to the west.
        int x = (int) h.player.getX(), z = 0;
        // Scans east 8 blocks at a time, moving to the next row 64 blocks south and back to x 0
        // once x passes 20,000.
        while (!(land(x, z) && deep(x - 140, z) && deep(x - 180, z) && deep(x - 100, z))) {
            x += 8;
            if (x > 20_000) { x = 0; z += 64; }
        }
        h.player.snapTo(x + 0.5, l.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5);
        h.player.setGameMode(GameType.CREATIVE); // watches the wave without drowning in it
        h.tick(20);
        TsunamiEntity wave = TsunamiManager.launchToward(l, h.player.blockPosition(), 8f);
        assertNotNull(wave, "a wave is launched from the deep sea");
        int maxWater = 0, phase = 0;
        for (int t = 0; t < 2000 && wave.isAlive(); t++) {
            h.tick(1);
            // phase keeps the highest phase value seen, so the assertion below needs BACKWASH to
            // be the furthest phase reached; water is only counted during RUNUP.
            phase = Math.max(phase, wave.phase());
            if (wave.phase() == TsunamiEntity.RUNUP) maxWater = Math.max(maxWater, floodWater(l));
        }
        assertTrue(phase == TsunamiEntity.BACKWASH && !wave.isAlive() && !TsunamiManager.active(l), "it recedes and ends");
        assertTrue(maxWater > 50, "the run-up floods the shore: " + maxWater);
        h.tick(400);
        assertTrue(floodWater(l) == 0, "the water drains back after the hold");
    }

    @Test
    void stormSurgeRunsInlandBehindATwoBlockWall(@TempDir Path dir) throws Exception {
        h = start(dir, "");
        ServerLevel l = h.overworld;
        // The first dry column east of open sea, on the player's row; the shore rises slowly from there.
        int x = (int) h.player.getX(), z = (int) h.player.getZ();
        while (!(deep(x - 60, z) && l.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) > l.getSeaLevel())) x++;
        // Reached after walking east one block at a time to the first column whose ground stands
        // above sea level with deep sea 60 blocks west.
        h.player.snapTo(x + 0.5, l.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5);
        h.player.setGameMode(GameType.CREATIVE);
        h.tick(20);
        FloodSurgeEntity surge = FrontEntities.FLOOD_SURGE.get().create(l, EntitySpawnReason.EVENT);
        surge.setPos(x - 4.5, l.getSeaLevel(), z + 0.5);
        surge.setYRot(-90f); // heading east, onto the land
        l.addFreshEntity(surge);
        int highest = 0;
        double inland = 0;
        // Runs until the surge dies, with no tick cap.
        while (surge.isAlive()) {
            h.tick(1);
            inland = Math.max(inland, surge.getX() - x);
            for (int dx = 0; dx <= 20; dx++) {
                // In each of 21 columns eastward, counts water blocks upward from the ocean-floor
                // heightmap and keeps the deepest stand seen on any tick.
                int ground = l.getHeight(Heightmap.Types.OCEAN_FLOOR, x + dx, z), y = ground;
                while (l.getBlockState(new BlockPos(x + dx, y, z)).is(Blocks.WATER)) y++;
                highest = Math.max(highest, y - ground);
            }
        }
        assertTrue(highest <= 2, "the wall's water stands at most two blocks on the ground: " + highest);
        assertTrue(inland > 8, "the surge runs inland until the ground rises three above the sea: " + inland);
    }

    /**
     * Continent noise for the host's fixed seed; values between 0.3 and 0.47 count as neither deep
     * nor land.
     */
    static boolean deep(int x, int z) { return NoiseBasedChunkGenerator.continent(Host.SEED, x, z) < 0.3; }

    static boolean land(int x, int z) { return NoiseBasedChunkGenerator.continent(Host.SEED, x, z) > 0.47; }
}
