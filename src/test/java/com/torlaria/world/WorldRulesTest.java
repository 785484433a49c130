/*
 * Checks the world rules two ways: Seismic, AuroraState and VolcanoShape as pure functions with
 * fixed inputs, and volcano and room behaviour inside a Host server started in a JUnit temp
 * directory. The server tests build blocks into the overworld, tick the Host, read state back and
 * stop the Host in a finally block. box builds the rooms, and the room test ends by starting a
 * second world to check that rooms do not carry over.
 */
package com.torlaria.world;

import static org.junit.jupiter.api.Assertions.*;

import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.block.entity.InstrumentBlockEntity;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontDimensions;
import com.torlaria.registry.FrontItems;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world's rules: quake shaking, the aurora's night, the volcano's crater, rooms, and cells off the simulation. */
class WorldRulesTest {

    @Test
    void quakeShakingRampsWithoutJumpsAndEndsAfterItsTotalTicks() {
        // Samples 1e-4 either side of three inner points; a gap over 0.01 means the shaking jumps
        // there instead of ramping.
        for (float t : new float[] {0.12f, 0.30f, 0.70f})
            assertEquals(Seismic.envelope(t - 1e-4f), Seismic.envelope(t + 1e-4f), 1e-2, "jump at " + t);
        assertEquals(0f, Seismic.envelope(1f), 1e-6);
        assertEquals(0f, Seismic.envelope(-0.01f));
        assertEquals(220, Seismic.duration(5f));
        assertEquals(0f, Seismic.local(5f, 40, 9.9), "the wave needs 10 ticks to travel 40 blocks");
        // Arrival at tick 10 plus 110, half the 220-tick duration, lands mid-quake.
        assertTrue(Seismic.local(5f, 40, 10 + 110) > 0);
        assertEquals(0f, Seismic.local(5f, 40, Seismic.totalTicks(5f)));
        // Zero at exactly the radius, so the radius bounds the shaking exclusively.
        assertEquals(0f, Seismic.local(5f, Seismic.radius(5f), 100));
    }

    @Test
    void auroraNightFollowsDuskAndDawn() {
        // The argument is a day fraction: 0.25 is full day and 0.75 full night, while 0.56 and
        // 0.94 are halfway through dusk and dawn.
        assertEquals(0f, AuroraState.night(0.25));
        assertEquals(1f, AuroraState.night(0.75));
        assertEquals(0.5f, AuroraState.night(0.56), 1e-4);
        assertEquals(0.5f, AuroraState.night(0.94), 1e-4);
    }

    @Test
    void theCraterHoldsALakeAtMostThreeDeepAndTheConeEndsAtItsRadius() {
        int base = 70, lake = VolcanoShape.lakeY(base), rim = VolcanoShape.rimY(base);
        assertEquals(10, rim - lake);
        // Every column strictly inside the crater circle must lie between three below the lake and
        // the rim.
        for (int dx = -VolcanoShape.CRATER_RADIUS; dx <= VolcanoShape.CRATER_RADIUS; dx++)
            for (int dz = -VolcanoShape.CRATER_RADIUS; dz <= VolcanoShape.CRATER_RADIUS; dz++)
                if (dx * dx + dz * dz < VolcanoShape.CRATER_RADIUS * VolcanoShape.CRATER_RADIUS) {
                    int y = VolcanoShape.surfaceY(base, 12345L, dx, dz);
                    assertTrue(y >= lake - 3 && y <= rim, dx + "," + dz + ": " + y);
                }
        // Integer.MIN_VALUE marks a column outside the cone, and RADIUS itself is already outside.
        assertEquals(Integer.MIN_VALUE, VolcanoShape.surfaceY(base, 1L, VolcanoShape.RADIUS, 0));
        int flank = VolcanoShape.surfaceY(base, 1L, 0, VolcanoShape.RADIUS - 1);
        assertTrue(flank >= base - 1 && flank < base + 3, "the foot of the cone: " + flank);
    }

    /**
     * Volcanoes are switched off in the config before the server starts, yet the test expects an
     * eruption already running to end after 2400 ticks and tracked lava to stop being lava 600
     * ticks later.
     */
    @Test
    void switchedOffVolcanoesStillEndTheEruptionUnderWayAndCoolItsLava(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/torlaria-common.toml"), "[volcanoes]\nvolcanoesEnabled = false\n");
        Host h = Host.start(dir);
        try {
            ServerLevel l = h.overworld;
            VolcanoData.Volcano volcano = VolcanoManager.register(l, h.player.blockPosition().offset(40, 0, 0), 1L);
            VolcanoManager.erupt(l, volcano, null);
            BlockPos lava = h.player.blockPosition().offset(-3, 2, 0);
            l.setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
            // Registers the placed lava with the manager, which the test expects to cool it.
            VolcanoManager.trackLava(l, lava);
            l.setGameTime(l.getGameTime() + 2400); // the eruption's whole length
            // The clock jumps, then one tick lets the manager act on the new time.
            h.tick(1);
            assertFalse(VolcanoManager.erupting(l, volcano));
            l.setGameTime(l.getGameTime() + 600);
            h.tick(1);
            assertNotEquals(Blocks.LAVA, l.getBlockState(lava).getBlock());
        } finally {
            h.stop();
        }
    }

    /** A hollow 5x5x5 box of wall at corner, with its centre returned; hole opens one wall block. */
    static BlockPos box(ServerLevel l, BlockPos corner, Block wall, boolean hole) {
        for (BlockPos q : BlockPos.betweenClosed(corner, corner.offset(4, 4, 4))) {
            int x = q.getX() - corner.getX(), y = q.getY() - corner.getY(), z = q.getZ() - corner.getZ();
            // A block is shell where any offset is 0 or 4; offsets 1..3 on every axis leave 3x3x3
            // air inside.
            boolean shell = x % 4 == 0 || y % 4 == 0 || z % 4 == 0;
            l.setBlockAndUpdate(q, (shell ? wall : Blocks.AIR).defaultBlockState());
        }
        // Offset (0,2,2) is the middle of the x=0 face.
        if (hole) l.setBlockAndUpdate(corner.offset(0, 2, 2), Blocks.AIR.defaultBlockState());
        // y=0 is the floor, so (2,1,2) is the inside air block at the centre of the floor.
        return corner.offset(2, 1, 2);
    }

    @Test
    void roomsSealByTheirWallsAndTheThermometerReadsTheRoom(@TempDir Path dir) {
        Host h = Host.start(dir);
        try {
            ServerLevel l = h.overworld;
            BlockPos at = h.player.blockPosition().above(30);
            BlockPos stone = box(l, at.offset(-12, 0, 0), Blocks.STONE, false);
            BlockPos open = box(l, at.offset(-6, 0, 0), Blocks.STONE, true);
            BlockPos panels = box(l, at.offset(6, 0, 0), FrontBlocks.INSULATED_PANEL.get(), false);
            assertEquals(5f, RoomInsulation.effectiveTemperature(l, stone, -10f), 1e-4, "bare walls seal half");
            assertEquals(-10f, RoomInsulation.effectiveTemperature(l, open, -10f), "a hole lets the outdoors in");
            // Insulation 1 gives 17 at -10 outdoors, the figure the thermometer must print below.
            assertEquals(1f, RoomInsulation.insulation(l, panels), 1e-6);
            assertEquals(17f, RoomInsulation.effectiveTemperature(l, panels, -10f), 1e-4);

            h.player.snapTo(panels.getX() + 0.5, panels.getY(), panels.getZ() + 0.5);
            h.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FrontItems.HANDHELD_THERMOMETER.get()));
            h.tick(1);
            AtmosCell cell = AtmosphereManager.getOrSeed(l, panels);
            // Pins current and previous to -10 so the reading starts from a known outdoor value.
            cell.temperature = cell.prevTemperature = -10f;
            int from = h.printed.size();
            h.client.gameMode.useItem(h.client.player, InteractionHand.MAIN_HAND);
            String said = String.join("\n", h.printed.subList(from, h.printed.size()));
            // (?s) lets .* cross newlines; the first number in the overlay line must be 17.0.
            assertTrue(said.matches("(?s)\\[overlay] \\D*17\\.0 .*"), said);
            assertEquals(-10f, cell.temperature, "the reading leaves the cell alone");

            // Off the simulation a cell is built per call, on floored cell coordinates, with no trend.
            ServerLevel air = h.server.getLevel(FrontDimensions.UPPER_AIR_LEVEL);
            // Coordinates must floor: x=-1 gives cell -1 and z=-65 gives -2, where truncating
            // division would give 0 and -1.
            AtmosCell a = WeatherQuery.cellAt(air, new BlockPos(-1, 200, -65));
            assertEquals(-1, a.cx);
            assertEquals(-2, a.cz);
            assertEquals(a.pressure, a.prevPressure);
            assertEquals(a.windSpeed(), a.prevWindSpeed);
            assertNotSame(a, WeatherQuery.cellAt(air, new BlockPos(-1, 200, -65)));

            // The thermometer block corrects its previous reading as it does its reading, so its trend is the room's.
            l.setBlockAndUpdate(panels, FrontBlocks.THERMOMETER_BLOCK.get().defaultBlockState());
            InstrumentBlockEntity meter = (InstrumentBlockEntity) l.getBlockEntity(panels);
            // Each pass resets the cell to -10 now and -20 before and then ticks, until the meter
            // reads 17 or 60 ticks pass.
            for (int i = 0; i < 60 && Math.abs(meter.value() - 17f) > 1e-3; i++) {
                cell = AtmosphereManager.getOrSeed(l, panels);
                cell.temperature = -10f;
                cell.prevTemperature = -20f;
                h.tick(1);
            }
            assertEquals(17f, meter.value(), 1e-3);
            // Previous is 16, not the cell's raw -20, so the previous reading also goes through
            // the room.
            assertEquals(16f, meter.previous(), 1e-3);
            assertNotNull(meter.getUpdatePacket(), "a block update carries the readings to the client");

            // A later world in the same process does not inherit this one's rooms.
            h.stop();
            h = Host.start(dir.resolve("next"));
            // stone still holds the first world's room centre, and no box was built there in this
            // world.
            assertFalse(RoomInsulation.isEnclosed(h.overworld, stone));
        } finally {
            h.stop();
        }
    }
}
