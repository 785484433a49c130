/*
 * Starts a headless game through Host in a fresh temporary directory, after writing the common
 * config file each test gives, then drives it with ticks and typed commands and checks registries,
 * the atmosphere simulation, seasons and advancements. The start helper keeps the running host in
 * a field, so the after-each hook stops it even when an assertion fails. The restart test stops
 * and starts again in the same directory, so saved world data is read back.
 */
package com.torlaria;

import static org.junit.jupiter.api.Assertions.*;

import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.registry.*;
import com.torlaria.util.FrontAdvancements;
import host.Host;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The launcher's jobs: each starts the game from code as the console does. */
class HostStartTest {
    /**
     * JUnit gives each test a new directory, so worlds and config files never carry over between
     * tests.
     */
    @TempDir Path dir;
    Host host;

    @AfterEach
    void stop() {
        // The field stays null when no host was started, for example if Host.start threw.
        if (host != null) host.stop();
    }

    private Host start(String commonToml) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Written before Host.start so the file is already there when the game starts up.
        Files.writeString(dir.resolve("config/torlaria-common.toml"), commonToml);
        return host = Host.start(dir);
    }

    private AtmosphereManager.LevelAtmosphere overworldSim() {
        return AtmosphereManager.levels().get(Level.OVERWORLD);
    }

    @Test
    void everyRegistryEntryExistsUnderTheModId() throws Exception {
        start("");
        int n = 0;
        // Scans the public fields of each registry class; the static check runs first because
        // f.get(null) on an instance field would throw.
        for (Class<?> c : new Class<?>[] {FrontBlocks.class, FrontItems.class, FrontBlockEntities.class, FrontEntities.class,
                FrontSounds.class, FrontParticles.class, FrontDataComponents.class, FrontMenus.class, FrontAttachments.class,
                FrontDimensions.class, FrontStructures.class})
            for (var f : c.getFields())
                if (Modifier.isStatic(f.getModifiers()) && f.get(null) instanceof DeferredHolder<?, ?> h) {
                    assertEquals(Front.MODID, h.getId().getNamespace());
                    assertNotNull(h.get(), h.getId().toString());
                    n++;
                }
        // The lower bound fails the test if the scan matched almost nothing, instead of passing on
        // an empty loop.
        assertTrue(n > 50, n + " entries");
    }

    @Test
    void commonConfigFileSwitchesTheSimulationOff() throws Exception {
        start("[simulation]\nsimulationEnabled = false\n").tick(250);
        assertNull(overworldSim());
    }

    @Test
    void simulationStepsOnItsOwnThreadAndItsDataSurvivesARestart() throws Exception {
        start("").tick(1);
        // Steps finish on another thread at no fixed tick, so this polls in 50-tick batches, at
        // most 60 of them, until two steps are done.
        for (int i = 0; i < 60 && overworldSim().stepsCompleted() < 2; i++) host.tick(50);
        assertTrue(overworldSim().stepsCompleted() >= 2, "steps " + overworldSim().stepsCompleted());
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Front-Atmosphere")));
        var data = overworldSim().data();
        int cells = data.cells().size(), fronts = data.fronts().size();
        long simTicks = data.simTicks();
        assertTrue(cells > 0 && simTicks > 0);
        // The counts and simTicks were copied before the stop; the new host on the same directory
        // must load a different object that holds the same values.
        host.stop();
        start("");
        var reloaded = AtmosphereManager.data(host.overworld);
        assertNotSame(data, reloaded);
        assertEquals(cells, reloaded.cells().size());
        assertEquals(fronts, reloaded.fronts().size());
        assertEquals(simTicks, reloaded.simTicks());
    }

    @Test
    void seasonsMoveOnWithTheDaysAndThePlayerRecordsEach() throws Exception {
        start("[seasons]\nseasonLengthDays = 4\n");
        Set<Object> seasons = new HashSet<>();
        for (int day = 0; day < 4; day++) {
            seasons.add(AtmosphereManager.currentSeason(host.overworld).season());
            // Ticks 21 times on each day, then the time command jumps a full 24000-tick day.
            host.tick(21);
            host.type("/time add 24000");
        }
        assertEquals(4, seasons.size());
        // One bit per season; 0b1111 means all four were recorded on the player.
        assertEquals(0b1111, host.player.getData(FrontAttachments.PLAYER_WEATHER.get()).seasonsSeen());
        assertTrue(host.printed.stream().anyMatch(l -> l.contains("full_season")), host.printed.toString());
    }

    @Test
    void awardGrantsAGeneratedAdvancementOnceAndPrintsIt() throws Exception {
        start("");
        FrontAdvancements.award(host.player, FrontAdvancements.READ_THE_SKY);
        // Awarded twice, yet exactly one printed line may name it, so a repeat award prints
        // nothing.
        FrontAdvancements.award(host.player, FrontAdvancements.READ_THE_SKY);
        var holder = host.server.getAdvancements().get(FrontAdvancements.READ_THE_SKY);
        assertTrue(host.player.getAdvancements().getOrStartProgress(holder).isDone());
        assertEquals(1, host.printed.stream().filter(l -> l.contains("read_the_sky")).count());
    }
}
