package com.torlaria.world;

import com.torlaria.Front;
import com.torlaria.atmosphere.AtmosphereManager;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * A server-side benchmark that times whole server ticks over a fixed number of
 * ticks and reports their distribution.
 */
@EventBusSubscriber(modid = "torlaria")
public final class FrontBenchmark {

    /** The finished numbers; times are in milliseconds. */
    public record Result(int ticks, double avgMs, double p95Ms, double p99Ms,
                         double maxMs, int slowTicks, int entities, int storms) {

        /** A one-line summary. */
        public String describe() {
            return String.format(Locale.ROOT,
                    "%d ticks: avg %.2f ms, p95 %.2f ms, p99 %.2f ms, max %.2f ms, "
                            + "%d ticks over 50 ms, %d entities, %d storms",
                    ticks, avgMs, p95Ms, p99Ms, maxMs, slowTicks, entities, storms);
        }
    }

    /**
     * Non-null while a run is in progress. Holds one tick duration per slot, in nanoseconds.
     */
    private static long @Nullable [] samples;
    private static int recorded;
    private static long tickStart;
    private static @Nullable Consumer<Result> onDone;

    private FrontBenchmark() {
    }

    public static boolean running() {
        return samples != null;
    }

    /**
     * Starts a run over {@code ticks} server ticks. When it completes, the result
     * is handed to {@code done} on the server thread.
     */
    public static void start(int ticks, Consumer<Result> done) {
        // Clamped to at least 1, so a zero or negative count still records one tick and summarise
        // never sees an empty array.
        samples = new long[Math.max(1, ticks)];
        recorded = 0;
        onDone = done;
    }

    public static void cancel() {
        samples = null;
        onDone = null;
        tickStart = 0L;
    }

    @SubscribeEvent
    public static void onTickStart(ServerTickEvent.Pre event) {
        if (samples != null) tickStart = System.nanoTime();
    }

    @SubscribeEvent
    public static void onTickEnd(ServerTickEvent.Post event) {
        long[] s = samples;
        // A tickStart of 0 means no tick start has been timed yet, so no partial tick is recorded.
        if (s == null || tickStart == 0L) return;
        s[recorded++] = System.nanoTime() - tickStart;
        if (recorded < s.length) return;

        Result result = summarise(event.getServer(), s);
        Consumer<Result> done = onDone;
        // State is cleared before calling done, so done may start another run.
        samples = null;
        onDone = null;
        tickStart = 0L;
        Front.LOGGER.info("Front benchmark: {}", result.describe());
        if (done != null) done.accept(result);
    }

    private static Result summarise(MinecraftServer server, long[] s) {
        long[] sorted = s.clone();
        Arrays.sort(sorted);
        double sum = 0;
        int slow = 0;
        for (long v : sorted) {
            sum += v;
            // 50 ms is the budget for a tick at 20 a second; more than that is visible as lag.
            if (v > 50_000_000L) slow++;
        }
        int entities = 0;
        int storms = 0;
        for (ServerLevel level : server.getAllLevels()) {
            // This counts every entity, players included.
            for (Entity ignored : level.getAllEntities()) entities++;
            if (AtmosphereManager.isSimulated(level)) {
                storms += AtmosphereManager.data(level).storms().size();
            }
        }
        return new Result(sorted.length, sum / sorted.length / 1_000_000.0,
                pick(sorted, 0.95), pick(sorted, 0.99),
                sorted[sorted.length - 1] / 1_000_000.0,
                slow, entities, storms);
    }

    /** {@code q} is in 0..1. */
    private static double pick(long[] sorted, double q) {
        // The index is floor(q*n), clamped to the last slot. With 100 samples, q=0.95 picks index
        // 95 (the fifth largest) and q=0.99 picks the maximum.
        return sorted[Math.min(sorted.length - 1, (int) Math.floor(q * sorted.length))] / 1_000_000.0;
    }
}
