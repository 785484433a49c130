/*
 * Routes NeoForge server events to the static weather and disaster managers. Server start and stop
 * bracket their lifetime, and stopping clears each manager's static state (for example the flood
 * bookkeeping kept per dimension and the set of thrusting players) so it does not carry into a
 * later server in the same JVM. Each server level tick runs the atmosphere step before the
 * managers, so FloodManager reads atmosphere data already advanced for that tick. Player ticks run
 * jetpack work every tick and the rest once every 20 ticks.
 */
package com.torlaria.world;

import com.torlaria.FrontConfig;
import com.torlaria.atmosphere.AtmosphereManager;
import com.torlaria.atmosphere.SeasonState;
import com.torlaria.command.FrontCommand;
import com.torlaria.network.WeatherSync;
import com.torlaria.registry.FrontAttachments;
import com.torlaria.util.FrontAdvancements;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server-side event wiring for the weather and disaster managers.
 */
@EventBusSubscriber(modid = "torlaria")
public final class FrontEvents {

    private FrontEvents() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        AtmosphereManager.start(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The atmosphere is stopped first, then each manager drops what it holds; the order of the
        // clears after it does not matter to the code shown.
        AtmosphereManager.stop();
        StormManager.clear();
        FloodManager.clear();
        TsunamiManager.clear();
        MeteorManager.clear();
        EarthquakeManager.clear();
        ApocalypseManager.clear();
        VolcanoManager.clear();
        TyphoonManager.clear();
        WildfireManager.clear();
        JetpackHandler.clear();
        AuroraState.clear();
        WeatherSync.clear();
        RoomInsulation.clear();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        WeatherOverride.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Level tick events also fire for client levels; the instanceof check keeps all of this on
        // the server.
        if (event.getLevel() instanceof ServerLevel level) {
            AtmosphereManager.tick(level);
            // FloodManager itself returns early for levels the atmosphere does not simulate, so it
            // needs no guard here, unlike TsunamiManager below.
            FloodManager.tick(level);
            PrecipitationEffects.tick(level);
            // Tsunamis only run in levels the atmosphere simulates.
            if (AtmosphereManager.isSimulated(level)) {
                TsunamiManager.tick(level);
            }
            MeteorManager.tick(level);
            EarthquakeManager.tick(level);
            ApocalypseManager.tick(level);
            VolcanoManager.tick(level);
            TyphoonManager.tick(level);
            WildfireManager.tick(level);
            AvalancheManager.tick(level);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server players matter: thrust, syncing and season data all live on the server side.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Thrust runs every tick.
        JetpackHandler.tick(player);

        // Airborne players near a weather phenomenon are not kicked for flying.
        JetpackHandler.carriedByWeather(player);

        // Everything below only needs to run once a second.
        if (player.tickCount % 20 != 0) return;

        // The once-a-second gate counts each player's own tickCount, so players who joined at
        // different times are handled on different ticks.
        WeatherSync.checkPlayer(player);
        ExposureHandler.tick(player);

        // Record each season the player has witnessed; all four grant an advancement.
        if (AtmosphereManager.isSimulated(player.level())) {
            // Each season sets one bit by its ordinal: with seasons 0 and 2 already seen (0b0101)
            // and season 1 now current, the mask becomes 0b0111.
            SeasonState season = AtmosphereManager.currentSeason(player.level());
            FrontAttachments.PlayerWeather data = player.getData(FrontAttachments.PLAYER_WEATHER.get());
            if (FrontConfig.COMMON.seasonsEnabled.get()
                    && (data.seasonsSeen() & (1 << season.season().ordinal())) == 0) {
                data = data.withSeason(season.season().ordinal());
                player.setData(FrontAttachments.PLAYER_WEATHER.get(), data);
                // The award is reached only after a bit was found missing and then added, so it
                // fires once, on the update that completes all four bits; once the mask is full
                // the check above skips it.
                if (data.seasonsSeen() == 0b1111) {
                    FrontAdvancements.award(player, FrontAdvancements.FULL_SEASON);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        UpperAirHandler.onEntityTick(event.getEntity());
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof Player player) {
            // Blocks placed by non-player entities never reach the volcano manager.
            VolcanoManager.blockPlaced(level, event.getPos(), player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Per-player sync and thrust state are keyed by the player and are dropped on logout
            // so they do not linger.
            WeatherSync.forget(player);
            // No release packet can arrive once the connection is gone, so the
            // thrust state is dropped here.
            JetpackHandler.forget(player);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Different dimension, different weather - resync immediately.
            WeatherSync.forget(player);
            WeatherSync.checkPlayer(player);
        }
    }

    @SubscribeEvent
    public static void onCropGrow(CropGrowEvent.Pre event) {
        CropWeatherHandler.onCropGrow(event);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        FrontCommand.register(event.getDispatcher());
    }
}
