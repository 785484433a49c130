/*
 * Client-only entry point that the mod loader constructs with the mod event bus and this mod's
 * container. The constructor registers the client config spec and a config screen, then subscribes
 * three static handlers to the mod bus. Each handler runs during its registration event and binds
 * registered content to client code: entity and block entity types to renderers, particle types to
 * sprite-backed providers, and menu types to screens.
 */
package com.torlaria.client;

import com.torlaria.FrontConfig;
import com.torlaria.client.particle.WeatherParticle;
import com.torlaria.client.render.AvalancheRenderer;
import com.torlaria.client.render.DustDevilRenderer;
import com.torlaria.client.render.FireWhirlRenderer;
import com.torlaria.client.render.FloodSurgeRenderer;
import com.torlaria.client.render.HaboobRenderer;
import com.torlaria.client.render.HailClusterRenderer;
import com.torlaria.client.render.InstrumentBlockRenderer;
import com.torlaria.client.render.LavaBombRenderer;
import com.torlaria.client.render.MeteorRenderer;
import com.torlaria.client.render.RadarDroneRenderer;
import com.torlaria.client.render.RainCurtainRenderer;
import com.torlaria.client.render.StormCellMarkerRenderer;
import com.torlaria.client.render.TornadoRenderer;
import com.torlaria.client.render.TsunamiRenderer;
import com.torlaria.client.render.WindDebrisRenderer;
import com.torlaria.client.screen.RadarConsoleScreen;
import com.torlaria.client.screen.WeatherStationScreen;
import com.torlaria.registry.FrontBlockEntities;
import com.torlaria.registry.FrontEntities;
import com.torlaria.registry.FrontMenus;
import com.torlaria.registry.FrontParticles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Dist.CLIENT keeps the loader from constructing this class on a dedicated server, so the client
 * classes it references are never loaded there.
 */
@Mod(value = "torlaria", dist = Dist.CLIENT)
public final class FrontClient {
    public FrontClient(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, FrontConfig.CLIENT_SPEC);
        // ConfigurationScreen::new supplies the screen the mod list opens for editing this mod's
        // config, including the client spec registered above.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        // addListener works out which event each handler receives from its parameter type, so the
        // order of these three calls does not decide when the handlers run.
        modBus.addListener(FrontClient::registerRenderers);
        modBus.addListener(FrontClient::registerParticles);
        modBus.addListener(FrontClient::registerScreens);
    }

    /**
     * Fourteen entity types each get their own renderer factory. The five instrument block entity
     * types all share InstrumentBlockRenderer, so a change there affects every instrument. The
     * .get() calls resolve registry holders, which is possible here because this event fires after
     * registration.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(FrontEntities.TORNADO.get(), TornadoRenderer::new);
        event.registerEntityRenderer(FrontEntities.DUST_DEVIL.get(), DustDevilRenderer::new);
        event.registerEntityRenderer(FrontEntities.HAIL_CLUSTER.get(), HailClusterRenderer::new);
        event.registerEntityRenderer(FrontEntities.WIND_DEBRIS.get(), WindDebrisRenderer::new);
        event.registerEntityRenderer(FrontEntities.RADAR_DRONE.get(), RadarDroneRenderer::new);
        event.registerEntityRenderer(FrontEntities.STORM_CELL_MARKER.get(), StormCellMarkerRenderer::new);
        event.registerEntityRenderer(FrontEntities.FLOOD_SURGE.get(), FloodSurgeRenderer::new);
        event.registerEntityRenderer(FrontEntities.RAIN_CURTAIN.get(), RainCurtainRenderer::new);
        event.registerEntityRenderer(FrontEntities.TSUNAMI.get(), TsunamiRenderer::new);
        event.registerEntityRenderer(FrontEntities.HABOOB.get(), HaboobRenderer::new);
        event.registerEntityRenderer(FrontEntities.FIRE_WHIRL.get(), FireWhirlRenderer::new);
        event.registerEntityRenderer(FrontEntities.METEOR.get(), MeteorRenderer::new);
        event.registerEntityRenderer(FrontEntities.LAVA_BOMB.get(), LavaBombRenderer::new);
        event.registerEntityRenderer(FrontEntities.AVALANCHE.get(), AvalancheRenderer::new);
        event.registerBlockEntityRenderer(FrontBlockEntities.BAROMETER_BLOCK.get(), InstrumentBlockRenderer::new);
        event.registerBlockEntityRenderer(FrontBlockEntities.HYGROMETER_BLOCK.get(), InstrumentBlockRenderer::new);
        event.registerBlockEntityRenderer(FrontBlockEntities.THERMOMETER_BLOCK.get(), InstrumentBlockRenderer::new);
        event.registerBlockEntityRenderer(FrontBlockEntities.WIND_VANE.get(), InstrumentBlockRenderer::new);
        event.registerBlockEntityRenderer(FrontBlockEntities.RAIN_GAUGE.get(), InstrumentBlockRenderer::new);
    }

    /**
     * registerSpriteSet hands each provider the sprite set loaded for that particle type. All nine
     * types use one provider class, and the WeatherParticle constant passed in is the only thing
     * that tells them apart, so a new type needs its own constant paired with its own
     * registration.
     */
    private static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(FrontParticles.RAIN_STREAK.get(),
                sprites -> new WeatherParticle.Provider(sprites, WeatherParticle.RAIN_STREAK));
        event.registerSpriteSet(FrontParticles.SNOW_FLAKE.get(),
                sprites -> new WeatherParticle.Provider(sprites, WeatherParticle.SNOW_FLAKE));
        event.registerSpriteSet(FrontParticles.HAIL_STONE.get(),
                sprites -> new WeatherParticle.Provider(sprites, WeatherParticle.HAIL_STONE));
        event.registerSpriteSet(FrontParticles.DUST_MOTE.get(),
                sprites -> new WeatherParticle.Provider(sprites, WeatherParticle.DUST_MOTE));
        event.registerSpriteSet(FrontParticles.CLOUD_WISP.get(),
                sprites -> new WeatherParticle.Provider(sprites, WeatherParticle.CLOUD_WISP));
        event.registerSpriteSet(FrontParticles.DEBRIS_CHIP.get(),
                sprites -> new WeatherParticle.Provider(sprites, WeatherParticle.DEBRIS_CHIP));
        event.registerSpriteSet(FrontParticles.SEA_SPRAY.get(),
                sprites -> new WeatherParticle.Provider(sprites, WeatherParticle.SEA_SPRAY));
        event.registerSpriteSet(FrontParticles.EMBER.get(),
                sprites -> new WeatherParticle.Provider(sprites, WeatherParticle.EMBER));
        event.registerSpriteSet(FrontParticles.SAND_BILLOW.get(),
                sprites -> new WeatherParticle.Provider(sprites, WeatherParticle.SAND_BILLOW));
    }

    /**
     * Each lambda turns a menu, the player inventory and a title into the matching screen, so
     * opening a menu of either type on the client shows that screen.
     */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(FrontMenus.WEATHER_STATION_MENU.get(),
                (menu, inventory, title) -> new WeatherStationScreen(menu, inventory, title));
        event.register(FrontMenus.RADAR_CONSOLE_MENU.get(),
                (menu, inventory, title) -> new RadarConsoleScreen(menu, inventory, title));
    }
}
