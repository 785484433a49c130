/*
 * Works out, for each player, a weather summary of the atmosphere cell they stand in and sends it
 * only when it differs from the last one sent. LAST_SENT maps player UUIDs to their last payload
 * and is shared by every entry point. afterStep, checkPlayer and refresh all go through
 * sendIfChanged, which calls build and then compares. checkPlayer also handles levels that are not
 * simulated, and it skips the build when the player's cell and simulated state are unchanged.
 * forget and clear drop stored entries so the next check counts as a first send.
 */
package com.torlaria.network;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereData;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.RadarSnapshot;
import com.torlaria.atmosphere.SeasonState;
import com.torlaria.atmosphere.StormRecord;
import com.torlaria.atmosphere.WeatherFront;
import com.torlaria.util.FrontAdvancements;
import com.torlaria.world.AuroraState;
import com.torlaria.world.MeteorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Decides when each player needs a {@link LocalWeatherPayload} and produces it.
 */
public final class WeatherSync {

    /** Range (blocks) beyond which storms/fronts are omitted from the summary. */
    private static final double SUMMARY_RANGE = 1024;

    /** Last payload actually sent to each player, for change detection. */
    private static final Map<UUID, LocalWeatherPayload> LAST_SENT = new HashMap<>();

    private WeatherSync() {}

    /** Pushes to every player in the level whose view changed. */
    public static void afterStep(ServerLevel level, AtmosphereData data) {
        // Each player is compared against their own last payload, so a step only reaches clients
        // whose view actually changed.
        for (ServerPlayer player : level.players()) {
            sendIfChanged(player, data);
        }
    }

    /** Checks one player: covers level (dis)abling and entering a new cell. */
    public static void checkPlayer(ServerPlayer player) {
        ServerLevel level = player.level();
        // Null when nothing has been sent yet, or after forget or clear removed the entry.
        LocalWeatherPayload last = LAST_SENT.get(player.getUUID());
        if (!AtmosphereManager.isSimulated(level)) {
            // Level not simulated: send the disabled payload once.
            if (last == null || last.simulated()) {
                // send stores NONE as the last payload, so this branch fires again only if that
                // stored payload still reports simulated.
                send(player, LocalWeatherPayload.NONE);
            }
            return;
        }
        // floorDiv rounds toward negative infinity, so with size 16 block x = -1 maps to cell -1
        // and not 0 as plain division would give.
        int size = AtmosphereManager.cellSize(level);
        int cx = Math.floorDiv(player.getBlockX(), size);
        int cz = Math.floorDiv(player.getBlockZ(), size);
        // Rebuilding is skipped while the player stays in the same simulated cell, because build
        // scans every storm and front and may award advancements.
        if (last == null || !last.simulated() || last.cx() != cx || last.cz() != cz) {
            sendIfChanged(player, AtmosphereManager.data(level));
        }
    }

    /** Re-sends the player's view if the level is simulated. */
    public static void refresh(ServerPlayer player) {
        if (AtmosphereManager.isSimulated(player.level())) {
            sendIfChanged(player, AtmosphereManager.data(player.level()));
        }
    }

    /**
     * Removing the entry makes the player's next check behave as a first send.
     */
    public static void forget(ServerPlayer player) {
        LAST_SENT.remove(player.getUUID());
    }

    public static void clear() {
        LAST_SENT.clear();
    }

    private static void sendIfChanged(ServerPlayer player, AtmosphereData data) {
        LocalWeatherPayload payload = build(player, data);
        if (payload == null) {
            return; // no cell at the player's position
        }
        LocalWeatherPayload last = LAST_SENT.get(player.getUUID());
        // last may be null here, and differsFrom receives it as is.
        if (payload.differsFrom(last)) {
            send(player, payload);
        }
    }

    private static void send(ServerPlayer player, LocalWeatherPayload payload) {
        // The payload is recorded before the channel check, so a client without the channel still
        // counts as sent and is not retried until the payload changes.
        LAST_SENT.put(player.getUUID(), payload);
        if (player.connection != null && player.connection.hasChannel(
                LocalWeatherPayload.TYPE)) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Returns null when peekCell finds no cell. Otherwise it gathers up to 32 nearby storms and 32
     * fronts, the season and the aurora and meteor intensities, and may award advancements along
     * the way.
     */
    private static LocalWeatherPayload build(ServerPlayer player, AtmosphereData data) {
        ServerLevel level = player.level();
        AtmosCell cell = AtmosphereManager.peekCell(level, player.blockPosition());
        if (cell == null) {
            return null; // no cell at the player's position
        }
        List<RadarSnapshot.StormMark> storms = new ArrayList<>();
        for (StormRecord s : data.storms()) {
            double dx = s.x - player.getX();
            double dz = s.z - player.getZ();
            // Squared distances avoid a square root, and the range grows by the storm radius: with
            // radius 200, a storm centre within 1224 blocks still counts.
            if (dx * dx + dz * dz < (SUMMARY_RANGE + s.radius) * (SUMMARY_RANGE + s.radius)
                    && storms.size() < 32) {
                storms.add(new RadarSnapshot.StormMark(s.type.ordinal(), (float) s.x, (float) s.z, s.radius,
                        round(s.intensity)));
            }
        }
        List<RadarSnapshot.FrontLine> fronts = new ArrayList<>();
        for (WeatherFront f : data.fronts()) {
            double dx = f.x - player.getX();
            double dz = f.z - player.getZ();
            // Fronts are tested by their centre point only, with no radius margin.
            if (dx * dx + dz * dz < SUMMARY_RANGE * SUMMARY_RANGE
                    && fronts.size() < 32) {
                // The four endpoint values are narrowed to floats and passed in order as the
                // line's two end coordinates.
                double[] e = f.endpoints();
                fronts.add(new RadarSnapshot.FrontLine(f.type.ordinal(), (float) e[0], (float) e[1], (float) e[2],
                        (float) e[3], f.heading, round(f.intensity)));
            }
        }
        SeasonState season = AtmosphereManager.currentSeason(level);
        float aurora = AuroraState.intensity(level, cell);
        // Both advancement checks run on every build, even when the resulting payload turns out
        // unchanged and is not sent.
        if (aurora > 0.3f && level.canSeeSky(player.blockPosition().above())) {
            FrontAdvancements.award(player, FrontAdvancements.NORTHERN_LIGHTS);
        }
        float meteors = MeteorManager.showerIntensity(level);
        if (meteors > 0.3f && level.canSeeSky(player.blockPosition().above())) {
            FrontAdvancements.award(player, FrontAdvancements.SHOOTING_STARS);
        }
        // The leading true marks the payload as simulated, which checkPlayer later reads through
        // last.simulated().
        return new LocalWeatherPayload(true,
                FrontConfig.COMMON.overrideVanillaWeather.get(), data.cellSize(), cell.cx, cell.cz,
                cell.pressure, cell.prevPressure, cell.temperature, cell.humidity, cell.windX,
                cell.windZ, cell.cloudCover, cell.precip.ordinal(), cell.precipIntensity, cell.tempAloft,
                cell.floodLevel, season.season().ordinal(), season.progress(), aurora, meteors,
                storms, fronts);
    }

    /** Rounds to two decimal places. */
    private static float round(float v) {
        // Example: 0.456 becomes 45.6, rounds to 46, and divides back to 0.46, so small float
        // jitter does not register as a change.
        return Math.round(v * 100f) / 100f;
    }
}
