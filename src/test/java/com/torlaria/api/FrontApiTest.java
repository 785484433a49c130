/*
 * Tests the addon API's global lists of scalings and gates, the veto carried by a cancelled
 * DisasterStartEvent, and the storm records FrontApi.trigger adds to a running world.
 * Registrations are global, so each is undone in a finally block before later checks expect the
 * defaults again. The event listener is added once for the class and acts only while cancelStarts
 * is set.
 */
package com.torlaria.api;

import static org.junit.jupiter.api.Assertions.*;

import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.StormType;
import host.Host;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The addon api's rules: gates, scalings, the start event, and the storms a trigger puts in the sky. */
class FrontApiTest {
    /**
     * Volatile so a change made on the test thread is seen by whichever thread posts the start
     * event.
     */
    static volatile boolean cancelStarts;

    static {
        // Registered once when the class loads and never removed, which is why the flag gates it.
        NeoForge.EVENT_BUS.addListener((DisasterStartEvent e) -> { if (cancelStarts) e.setCanceled(true); });
    }

    @Test
    void scalingsMultiplyWithNegativesAsZeroAndTheFirstVetoStops() {
        DisasterScaling twice = new DisasterScaling() {
            @Override public float frequency(ServerLevel l, DisasterKind k) { return 2f; }
            @Override public float strength(ServerLevel l, DisasterKind k) { return 0.5f; }
        };
        // Overrides frequency only, so its strength stays at the default of 1.
        DisasterScaling negative = new DisasterScaling() {
            @Override public float frequency(ServerLevel l, DisasterKind k) { return -1f; }
        };
        List<DisasterKind> asked = new ArrayList<>();
        // The veto always refuses; counting records the kind and returns true, since List.add
        // does.
        DisasterGate veto = (l, k, p) -> false, counting = (l, k, p) -> asked.add(k);
        FrontApi.registerScaling(twice);
        FrontApi.registerScaling(twice);
        FrontApi.registerScaling(negative);
        FrontApi.registerGate(veto);
        FrontApi.registerGate(counting);
        try {
            // Worked through: frequency 2 × 2 × 0 (the −1 taken as zero) = 0, strength 0.5 × 0.5 ×
            // 1 = 0.25; the veto was registered before counting, so counting is never asked.
            assertEquals(0f, FrontApi.frequency(null, DisasterKind.METEOR), "a negative factor counts as zero");
            assertEquals(0.25f, FrontApi.strength(null, DisasterKind.METEOR), "factors multiply; defaults stay 1");
            assertFalse(FrontApi.naturalStart(null, DisasterKind.EARTHQUAKE, BlockPos.ZERO));
            assertTrue(asked.isEmpty(), "gates after a veto are not asked");
        } finally {
            // Removed once per registration; the frequency check after this block expects 1 again,
            // so both copies of twice must be gone.
            FrontApi.unregisterScaling(twice);
            FrontApi.unregisterScaling(twice);
            FrontApi.unregisterScaling(negative);
            FrontApi.unregisterGate(veto);
            FrontApi.unregisterGate(counting);
        }
        assertEquals(1f, FrontApi.frequency(null, DisasterKind.METEOR));
        assertTrue(FrontApi.naturalStart(null, DisasterKind.EARTHQUAKE, BlockPos.ZERO));
        cancelStarts = true;
        try {
            // With no gates left, the cancelled event alone makes the start fail.
            assertFalse(FrontApi.naturalStart(null, DisasterKind.EARTHQUAKE, BlockPos.ZERO), "a cancelled start event vetoes");
        } finally {
            cancelStarts = false;
        }
    }

    @Test
    void triggeredStormsStartPartwayWithAParentForVortices(@TempDir Path dir) {
        Host h = Host.start(dir);
        try {
            ServerLevel level = h.overworld;
            // The list is fetched once and checked after each trigger, so the checks rely on it
            // showing later additions.
            List<StormRecord> storms = AtmosphereManager.data(level).storms();
            BlockPos pos = h.player.blockPosition();
            cancelStarts = true;
            try {
                assertFalse(FrontApi.trigger(DisasterKind.TORNADO, level, pos, 1f));
            } finally {
                cancelStarts = false;
            }
            int before = storms.size();
            // Strength 0.4 must add two records, supercell then tornado, linked by parentId, with
            // the tornado at peak 0.7, aged a fifth of its lifetime and its intensity taken from
            // the curve at that age.
            assertTrue(FrontApi.trigger(DisasterKind.TORNADO, level, pos, 0.4f));
            assertEquals(before + 2, storms.size(), "the tornado and its parent supercell");
            StormRecord parent = storms.get(before), tornado = storms.get(before + 1);
            assertEquals(StormType.SUPERCELL, parent.type);
            assertEquals(StormType.TORNADO, tornado.type);
            assertEquals(parent.id, tornado.parentId);
            assertNotEquals(parent.id, tornado.id);
            assertEquals(0.7f, tornado.peakIntensity, 1e-6);
            assertEquals(tornado.lifetimeTicks / 5, tornado.ageTicks);
            assertEquals(tornado.curve(), tornado.intensity);
            assertTrue(tornado.intensity > 0);
            // Strength 0 gives a plain storm of peak 0.5 with parentId -1, meaning no parent.
            assertTrue(FrontApi.trigger(DisasterKind.THUNDERSTORM, level, pos, 0f));
            assertEquals(before + 3, storms.size(), "no parent for a plain storm");
            assertEquals(-1, storms.getLast().parentId);
            assertEquals(0.5f, storms.getLast().peakIntensity);
        } finally {
            h.stop();
        }
    }
}
