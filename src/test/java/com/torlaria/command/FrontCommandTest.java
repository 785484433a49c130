/*
 * Types each /front subcommand as the player and checks its reply and what it left in the world.
 * One host serves all tests in the class, started once with 20 ticks of warm-up and stopped at the
 * end. Storms, the time of day, disasters and the player's position therefore carry from one test
 * to the next. run captures only the lines a command printed at once. Effects that arrive later
 * are looked for in the whole log after ticking.
 */
package com.torlaria.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.StormType;
import com.torlaria.block.InstrumentType;
import com.torlaria.entity.FireWhirlEntity;
import com.torlaria.entity.MeteorEntity;
import com.torlaria.world.ApocalypseManager;
import com.torlaria.world.AuroraState;
import com.torlaria.world.FrontBenchmark;
import com.torlaria.world.MeteorManager;
import com.torlaria.world.TsunamiManager;
import com.torlaria.world.VolcanoData;
import com.torlaria.world.VolcanoManager;
import com.torlaria.world.WildfireManager;
import host.Host;
import java.nio.file.Path;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each /front subcommand typed at the console as the player, judged by what it left in the world. */
class FrontCommandTest {
    static Host host;
    static ServerLevel level;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir);
        level = host.overworld;
        host.tick(20);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** Types a line; returns what it printed. */
    static String run(String line) {
        // Remembers where the log ended before typing, so the sublist holds just this command's
        // lines; it gives an empty string when nothing was printed.
        int from = host.printed.size();
        host.type(line);
        return String.join("\n", host.printed.subList(from, host.printed.size()));
    }

    /** The storm added last. */
    static StormRecord newest() {
        // List.getLast throws when no storm exists.
        return AtmosphereManager.data(level).storms().getLast();
    }

    static boolean deep(int x) {
        // A column at z = 0 counts as deep when its ocean floor is more than 4 below sea level;
        // with sea level 63, a floor of 58 counts and 59 does not.
        return level.getHeight(Heightmap.Types.OCEAN_FLOOR, x, 0) < level.getSeaLevel() - 4;
    }

    @Test
    void readoutsAndStorms() {
        assertTrue(run("/front debug").matches("(?s)Last step .* ms, \\d+ active cells.*\nActive radius \\d+ of 24 cells.*"));
        String cell = run("/front cell");
        AtmosCell c = AtmosphereManager.peekCell(level, host.player.blockPosition());
        // The reply must name the player's cell and contain the same barometer readout the
        // instrument gives for that cell.
        assertTrue(cell.startsWith("Cell " + c.cx + ", " + c.cz + " (") && cell.contains(": " + InstrumentType.BAROMETER.readout(c).getString() + ", "), cell);
        // Mixed case is accepted for the storm type.
        assertTrue(run("/front storm tOrNaDo").startsWith("Started a "));
        assertEquals(StormType.TORNADO, newest().type);
        assertEquals("Unknown storm type hail", run("/front storm hail"));
        assertTrue(run("/front typhoon 4 Amara").startsWith("Category 4 Typhoon Amara"));
        assertEquals("Amara", newest().displayName());
        int storms = AtmosphereManager.data(level).storms().size();
        run("/front typhoon 6");
        // The refused category leaves the storm count unchanged.
        assertEquals(storms, AtmosphereManager.data(level).storms().size(), "category 6 is refused");
    }

    @Test
    void disasters() {
        assertTrue(run("/front aurora 60").startsWith("Strong aurora activity for 60 seconds"));
        assertTrue(AuroraState.forced(level));
        run("/front aurora clear");
        assertFalse(AuroraState.forced(level));
        // Adding 18000 ticks moves the clock so the night factor is taken at the new time, and an
        // unforced shower should match that factor.
        run("/time add 18000");
        float night = AuroraState.night(AtmosphereManager.timeOfDay(level));
        assertTrue(run("/front meteors").contains("for 600 seconds"));
        assertEquals(night, MeteorManager.showerIntensity(level));
        run("/front meteors clear");
        assertTrue(MeteorManager.showerIntensity(level) < night);
        assertEquals("A wildfire breaks out", run("/front wildfire"));
        // Exactly one wildfire is expected, so none may be left from earlier.
        assertEquals(1, WildfireManager.active(level));
        assertEquals("A fire whirl spins up nearby", run("/front firewhirl"));
        assertFalse(level.getEntitiesOfClass(FireWhirlEntity.class, host.player.getBoundingBox().inflate(4)).isEmpty());
        assertTrue(run("/front meteor 3").contains("3 block crater"));
        assertFalse(level.getEntitiesOfClass(MeteorEntity.class, host.player.getBoundingBox().inflate(300)).isEmpty());
        run("/front earthquake 5.5");
        host.tick(40);
        // The earthquake announces itself only after ticking, so the full log is searched rather
        // than run's reply.
        assertTrue(String.join("\n", host.printed).contains("Earthquake! Magnitude 5.5"));
        assertTrue(run("/front avalanche").startsWith("No steep snowy slope"));
        assertTrue(run("/front tsunami").startsWith("No open sea"));
        // Walk east to the first shore with deep sea from 64 to 128 blocks out, and back afterwards.
        int x = 0;
        while (x < 4096 && (deep(x) || !deep(x + 64) || !deep(x + 96) || !deep(x + 128))) x += 8;
        Vec3 home = host.player.position();
        // The MOTION_BLOCKING height stands the player on the surface of that column.
        host.player.snapTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, 0), 0.5);
        host.tick(1);
        assertTrue(run("/front tsunami 6").startsWith("A 6 block tsunami"));
        assertTrue(TsunamiManager.active(level));
        assertTrue(run("/front tsunami").startsWith("A tsunami is already"));
        // Puts the player back so later tests start where they began.
        host.player.snapTo(home);
    }

    @Test
    void volcano() {
        assertTrue(run("/front volcano info").startsWith("No known volcano"));
        assertEquals("A volcano is rising 100 blocks ahead", run("/front volcano build"));
        // Building is gradual, so 600 ticks pass before the volcano is looked up within 600
        // blocks.
        host.tick(600);
        VolcanoData.Volcano volcano = VolcanoManager.nearest(level, host.player.position(), 600);
        assertNotNull(volcano);
        // The surface over the centre must stand more than 20 blocks above the centre's y.
        assertTrue(level.getHeight(Heightmap.Types.MOTION_BLOCKING, volcano.centre.getX(), volcano.centre.getZ())
                > volcano.centre.getY() + 20);
        assertTrue(run("/front volcano info").matches("Volcano \\d+ blocks away at .* minutes of nearby play"));
        assertTrue(run("/front volcano erupt").endsWith("blocks away erupts"));
        assertTrue(VolcanoManager.erupting(level, volcano));
        assertTrue(run("/front volcano info").endsWith("(erupting now)"));
        assertTrue(run("/front volcano erupt").endsWith("(erupting now)"), "a second erupt only reports the one under way");
    }

    @Test
    void apocalypseAndBenchmarks() {
        assertEquals("No apocalypse is running here", run("/front apocalypse stop"));
        assertTrue(run("/front apocalypse 30").startsWith("Every disaster at once, for 30 seconds"));
        assertTrue(ApocalypseManager.active(level));
        // A second start while one runs reports the extra time instead of starting anew.
        assertTrue(run("/front apocalypse 40").contains("at least 40 more seconds"));
        run("/front apocalypse stop");
        assertFalse(ApocalypseManager.active(level));
        assertTrue(run("/front apocalypse global 20").contains("for 20 seconds"));
        assertTrue(ApocalypseManager.active(level));
        // forever marks the global data permanent, and stop still ends it.
        assertTrue(run("/front apocalypse forever").contains("never end"));
        assertTrue(ApocalypseManager.globalData(level).permanent());
        run("/front apocalypse stop");
        assertFalse(ApocalypseManager.active(level));

        assertTrue(run("/front benchmark 1").startsWith("Benchmark: the apocalypse runs for 1 seconds"));
        assertTrue(FrontBenchmark.running() && ApocalypseManager.active(level));
        assertEquals("A benchmark is already running", run("/front benchmark"));
        // Twenty-one ticks outlast the 1-second run at 20 ticks per second, after which both the
        // benchmark and its apocalypse must have ended.
        host.tick(21);
        assertFalse(FrontBenchmark.running() || ApocalypseManager.active(level));
        assertTrue(String.join("\n", host.printed).contains("Benchmark done: average tick"));

        assertEquals("Benchmarking 25 cells for 3 steps on the simulation thread...", run("/front benchmark sim 2 3"));
        // The simulation benchmark replies at once and reports later from its own thread, so the
        // log is polled for up to 600 ticks.
        for (int i = 0; i < 600 && !String.join("\n", host.printed).contains("Benchmark: 25 cells, 3 steps"); i++) host.tick(1);
        assertTrue(String.join("\n", host.printed).contains("Benchmark: 25 cells, 3 steps, step time min/avg/max"));
    }
}
