/*
 * Runs a weather station. Every 100 ticks, staggered by position, serverTick rescans loaded chunks
 * for instrument block entities and records which types are present as a bitmask. It starts a
 * forecast request when that set has changed, when none has been made yet, or when 2000 ticks have
 * passed since the last one. The computing flag keeps requests from overlapping; the callback
 * stores the result, syncs, and pushes fresh StationData to each player whose WeatherStationMenu
 * is at this position. openScreen rescans on demand, and printForecast copies the held forecast
 * onto a slip item.
 */
package com.torlaria.block.entity;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosCell;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.Forecast;
import com.torlaria.block.InstrumentType;
import com.torlaria.menu.WeatherStationMenu;
import com.torlaria.network.StationData;
import com.torlaria.network.StationDataPayload;
import com.torlaria.registry.FrontBlockEntities;
import com.torlaria.registry.FrontDataComponents;
import com.torlaria.registry.FrontItems;
import com.torlaria.world.WeatherQuery;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The Weather Station Core is the station's single brain: it scans nearby chunks for instruments,
 * requests forecasts (with confidence scaling to the instrument count), prints Forecast Slips,
 * and pushes fresh data to any player viewing its screen.
 */
public class WeatherStationCoreBlockEntity extends SyncedBlockEntity implements MenuProvider {
    /**
     * 2000 ticks at 20 per second is 100 seconds, counted from when a request starts, not when it
     * finishes.
     */
    private static final long FORECAST_REFRESH_TICKS = 2000L; // ~100 seconds

    private Forecast forecast = Forecast.EMPTY;
    /**
     * Bit n is set when an instrument whose type ordinal is n was found.
     */
    private int instrumentMask;
    /**
     * True from requestForecast until its callback runs; it is not saved, so a reload clears it
     * even if a request was in flight.
     */
    private boolean computing;
    /** Set when the instrument set changes; cleared when the next forecast request starts. */
    private boolean instrumentsPending;
    /**
     * Long.MIN_VALUE means no request yet, which triggers one on the next firing tick.
     */
    private long lastForecastTick = Long.MIN_VALUE;

    public WeatherStationCoreBlockEntity(BlockPos pos, BlockState state) {
        super(FrontBlockEntities.WEATHER_STATION_CORE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WeatherStationCoreBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Fires on the one tick in a hundred matching the packed position mod 100; floorMod keeps
        // negative values in 0..99.
        if (level.getGameTime() % 100L != Math.floorMod(pos.asLong(), 100L)) return;

        int mask = be.scanInstruments(serverLevel);
        // Compared before overwriting so that a change is detected once and the clients are
        // synced.
        boolean instrumentsChanged = mask != be.instrumentMask;
        be.instrumentMask = mask;
        if (instrumentsChanged) {
            be.sync();
            be.instrumentsPending = true;
        }

        // While a request is in flight both refreshes and pending changes wait; a pending change
        // triggers the next request on the first firing tick after the callback clears computing.
        if (!be.computing && (be.instrumentsPending
                || be.lastForecastTick == Long.MIN_VALUE || level.getGameTime() - be.lastForecastTick >= FORECAST_REFRESH_TICKS)) {
            be.requestForecast(serverLevel);
        }
    }

    /** Bitmask of instrument types (ordinal bits) present within the scan radius. */
    private int scanInstruments(ServerLevel level) {
        int radius = FrontConfig.COMMON.weatherStationScanRadius.get();
        int mask = 0;
        // Shifting by 4 turns block coordinates into chunk coordinates, rounding toward negative
        // infinity; radius 24 around x = -5 covers blocks -29 to 19, so chunks -2 through 1.
        for (int cx = (worldPosition.getX() - radius) >> 4; cx <= (worldPosition.getX() + radius) >> 4; cx++) {
            for (int cz = (worldPosition.getZ() - radius) >> 4; cz <= (worldPosition.getZ() + radius) >> 4; cz++) {
                // getChunkNow gives null for chunks that are not loaded, so instruments there are
                // not counted and the scan never loads chunks.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (be instanceof InstrumentBlockEntity inst
                            && be.getBlockPos().distManhattan(worldPosition) <= radius * 3
                            && be.getBlockPos().closerThan(worldPosition, radius + 0.5)) {
                        // Several instruments of one type set the same bit, so only distinct types
                        // count.
                        mask |= 1 << inst.instrument().ordinal();
                    }
                }
            }
        }
        return mask;
    }

    public int instrumentCount() {
        return Integer.bitCount(instrumentMask);
    }

    public List<Integer> instruments() {
        // Lists the present type ordinals in declaration order.
        List<Integer> list = new ArrayList<>();
        for (InstrumentType type : InstrumentType.values()) {
            if ((instrumentMask & (1 << type.ordinal())) != 0) list.add(type.ordinal());
        }
        return list;
    }

    /** Forecast confidence scales from 0.2 (no instruments) to 1.0 (all five). */
    public double confidence() {
        // Each distinct type adds 0.16: three types give 0.2 + 0.48 = 0.68.
        return 0.2 + 0.16 * instrumentCount();
    }

    public Forecast forecast() {
        return forecast;
    }

    private void requestForecast(ServerLevel level) {
        // On a level that is not simulated nothing changes, so pending or overdue requests are
        // retried on each firing tick.
        if (!AtmosphereManager.isSimulated(level)) return;
        computing = true;
        instrumentsPending = false;
        // Stamped at request start, so the refresh interval runs while the forecast is being
        // computed.
        lastForecastTick = level.getGameTime();
        // Confidence is taken at request time; instruments that change later only affect the next
        // request.
        AtmosphereManager.requestForecast(level, worldPosition, confidence(), result -> {
            computing = false;
            // computing is cleared first, so a removed entity drops the result without staying
            // stuck in the busy state.
            if (isRemoved()) return;
            this.forecast = result;
            sync();
            pushToViewers(level);
        });
    }

    private void pushToViewers(ServerLevel level) {
        StationData data = buildData(level);
        for (ServerPlayer player : level.players()) {
            if (player.containerMenu instanceof WeatherStationMenu m && m.pos().equals(worldPosition)) {
                PacketDistributor.sendToPlayer(player, new StationDataPayload(worldPosition, data));
            }
        }
    }

    public StationData buildData(ServerLevel level) {
        AtmosCell cell = WeatherQuery.cellAt(level, worldPosition);
        int season = AtmosphereManager.currentSeason(level).season().ordinal();
        int airMass = cell.airMass(FrontConfig.COMMON.airMassTemperatureThreshold.get(),
                FrontConfig.COMMON.airMassHumidityThreshold.get()).ordinal();
        return new StationData(cell.pressure, cell.prevPressure, cell.temperature, cell.humidity,
                cell.windSpeed(), cell.windHeading(), cell.cloudCover, cell.precip.ordinal(),
                cell.precipIntensity, season, airMass, instruments(), forecast, computing);
    }

    /** Opens the station UI, rescanning instruments and requesting a forecast if none exists yet. */
    public void openScreen(ServerPlayer player) {
        ServerLevel level = player.level();
        int mask = scanInstruments(level);
        if (mask != instrumentMask) {
            instrumentMask = mask;
            instrumentsPending = true;
            sync();
        }
        // Requests only when no forecast is held and none is in flight; a changed instrument set
        // otherwise waits for the next firing tick.
        if (forecast.isEmpty() && !computing) requestForecast(level);
        StationData data = buildData(level);
        player.openMenu(this, buf -> {
            buf.writeBlockPos(worldPosition);
            StationData.STREAM_CODEC.encode(buf, data);
        });
    }

    /** Prints the current forecast onto a Forecast Slip (consumes a paper outside creative mode). */
    public void printForecast(ServerPlayer player) {
        if (forecast.isEmpty()) {
            player.sendOverlayMessage(Component.translatable("torlaria.station.no_forecast"));
            return;
        }
        if (!player.getAbilities().instabuild) {
            // Paper is consumed only after a forecast exists and a matching slot is found, so a
            // failed print costs nothing.
            int slot = player.getInventory().findSlotMatchingItem(new ItemStack(Items.PAPER));
            if (slot < 0) {
                player.sendOverlayMessage(Component.translatable("torlaria.station.need_paper"));
                return;
            }
            player.getInventory().removeItem(slot, 1);
        }
        ItemStack slip = new ItemStack(FrontItems.FORECAST_SLIP.get());
        slip.set(FrontDataComponents.FORECAST.get(), forecast);
        // With a full inventory the slip is dropped in the world rather than lost.
        if (!player.getInventory().add(slip)) player.drop(slip, false);
        player.sendOverlayMessage(Component.translatable("torlaria.station.printed"));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("torlaria.screen.weather_station");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Client-side calls get StationData.EMPTY; the client menu's data comes from the opening
        // buffer written in openScreen.
        StationData data = player instanceof ServerPlayer sp ? buildData(sp.level()) : StationData.EMPTY;
        return new WeatherStationMenu(id, inventory, worldPosition, data);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.store("forecast", Forecast.CODEC, forecast);
        output.putInt("instruments", instrumentMask);
        // computing and instrumentsPending are not saved, so after a reload only the timer and the
        // mask drive the next request.
        output.putLong("last_forecast", lastForecastTick);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        forecast = input.read("forecast", Forecast.CODEC).orElse(Forecast.EMPTY);
        instrumentMask = input.getIntOr("instruments", 0);
        // A missing key restores the no-request marker, so a forecast is requested on the first
        // firing tick.
        lastForecastTick = input.getLongOr("last_forecast", Long.MIN_VALUE);
    }

}
