/*
 * Routes NeoForge client game-bus events to the mod's weather and disaster effects. Each client
 * tick with a loaded level eases the weather state and then ticks the renderers and effect
 * systems. Render events pass the camera position and partial-tick time to each renderer's submit.
 * Viewport events layer camera shake, fog distance and fog colour on top of the values those ticks
 * produce. Logging out resets the static client state so it does not carry into the next world.
 */
package com.torlaria.client;

import com.torlaria.FrontConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Client game-bus subscribers: world-render extraction and client-side effects. */
@EventBusSubscriber(modid = "torlaria", value = Dist.CLIENT)
public final class ClientGameEvents {
    private ClientGameEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded nothing is ticked, so effects stay frozen rather than fading.
        if (mc.level == null) return;
        // ClientWeatherState is eased before the renderers tick, so any of them that read it see
        // this tick's values.
        ClientWeatherState.tick(mc);
        CloudLayerRenderer.INSTANCE.tick(mc);
        CellWeatherRenderer.INSTANCE.tickParticles(mc);
        StormSkyRenderer.INSTANCE.tick(mc);
        MeteorShowerRenderer.INSTANCE.tick(mc);
        EarthquakeClient.tick(mc);
        VolcanoClient.tick(mc);
        WildfireClient.tick(mc);
        CameraShake.tick(mc);
        ClientEffects.tick(mc);
    }

    @SubscribeEvent
    public static void onExtractLevel(final ExtractLevelRenderStateEvent event) {
        if (!ClientWeatherState.active()) return;
        LevelRenderState state = event.getRenderState();
        // Vanilla rain and snow rendering is replaced by the cell renderer only when the payload
        // overrides vanilla weather.
        if (ClientWeatherState.current().override()) {
            state.customWeatherEffectRenderer = CellWeatherRenderer.INSTANCE;
        }
        if (FrontConfig.CLIENT.cloudLayersEnabled.get()) {
            // The cloud colour vanilla computed is handed to the layered renderer with alpha
            // forced to full, before the field is cleared.
            CloudLayerRenderer.INSTANCE.setShadedColor(state.cloudColor | 0xFF000000);
            state.cloudColor = 0; // suppress vanilla's flat sheet
        }
    }

    @SubscribeEvent
    public static void onSubmitGeometry(final SubmitCustomGeometryEvent event) {
        Vec3 cam = event.getLevelRenderState().cameraRenderState.pos;
        // Game time plus the frame's partial tick keeps animations smooth between ticks; the
        // meteor renderer is given only the partial tick.
        float time = event.getLevelRenderState().gameTime + Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        AuroraRenderer.INSTANCE.submit(event.getSubmitNodeCollector(), event.getPoseStack(), time);
        MeteorShowerRenderer.INSTANCE.submit(event.getSubmitNodeCollector(), event.getPoseStack(),
            Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false));
        StormSkyRenderer.INSTANCE.submit(event.getSubmitNodeCollector(), event.getPoseStack(), cam, time);
        VolcanoClient.submit(event.getSubmitNodeCollector(), event.getPoseStack(), cam, time);
        WildfireClient.submit(event.getSubmitNodeCollector(), event.getPoseStack(), cam, time);
        CloudLayerRenderer.INSTANCE.submit(event.getSubmitNodeCollector(), event.getPoseStack(), cam);
    }

    @SubscribeEvent
    public static void onCameraAngles(final ViewportEvent.ComputeCameraAngles event) {
        if (CameraShake.amplitude() <= 0f || Minecraft.getInstance().level == null) return;
        // Game time is wrapped at 100000 before becoming a float, so the float keeps enough
        // precision for the partial-tick fraction to register.
        float time = Minecraft.getInstance().level.getGameTime() % 100000L + (float) event.getPartialTick();
        event.setYaw(event.getYaw() + CameraShake.yaw(time));
        event.setPitch(event.getPitch() + CameraShake.pitch(time));
        event.setRoll(event.getRoll() + CameraShake.roll(time));
    }

    @SubscribeEvent
    public static void onRenderFog(final ViewportEvent.RenderFog event) {
        // The strongest of weather visibility loss, volcanic ash and wildfire haze drives the fog;
        // they are not summed.
        float loss = Math.max(ClientWeatherState.visibilityLoss(),
            Math.max(VolcanoClient.ash(), WildfireClient.haze()));
        if (loss <= 0.01f) return;
        // Underwater and in-lava fog are left as vanilla computes them.
        if (event.getType() == FogType.WATER || event.getType() == FogType.LAVA) return;
        // pull the fog in and keep the render-distance fog near the environmental fog
        float factor = Math.max(0.05f, 1f - loss);
        event.scaleFarPlaneDistance(factor);
        event.scaleNearPlaneDistance(factor * factor);
        // Render-distance fog may end no later than 1.2× the environmental fog end and start no
        // later than its start.
        event.getFogData().renderDistanceEnd =
            Math.min(event.getFogData().renderDistanceEnd, event.getFogData().environmentalEnd * 1.2f);
        event.getFogData().renderDistanceStart =
            Math.min(event.getFogData().renderDistanceStart, event.getFogData().environmentalStart);
    }

    @SubscribeEvent
    public static void onFogColor(final ViewportEvent.ComputeFogColor event) {
        // Three blends run in order (weather tint, wildfire smoke, then volcanic ash), each moving
        // the colour toward its target by its strength, so later layers dominate where they
        // overlap; red 0.8 with smoke 0.5 becomes 0.8 + (0.62 − 0.8)·0.5 = 0.71.
        float strength = ClientWeatherState.tintStrength();
        if (strength > 0.01f) {
            event.setRed(event.getRed() + (ClientWeatherState.tintR() - event.getRed()) * strength);
            event.setGreen(event.getGreen() + (ClientWeatherState.tintG() - event.getGreen()) * strength);
            event.setBlue(event.getBlue() + (ClientWeatherState.tintB() - event.getBlue()) * strength);
        }
        float smoke = WildfireClient.haze();
        if (smoke > 0.01f) {
            event.setRed(event.getRed() + (0.62f - event.getRed()) * smoke);
            event.setGreen(event.getGreen() + (0.38f - event.getGreen()) * smoke);
            event.setBlue(event.getBlue() + (0.20f - event.getBlue()) * smoke);
        }
        float ash = VolcanoClient.ash();
        if (ash > 0.01f) {
            event.setRed(event.getRed() + (0.30f - event.getRed()) * ash);
            event.setGreen(event.getGreen() + (0.27f - event.getGreen()) * ash);
            event.setBlue(event.getBlue() + (0.25f - event.getBlue()) * ash);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(final RenderGuiEvent.Post event) {
        ClientEffects.renderHud(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onLoggingOut(final ClientPlayerNetworkEvent.LoggingOut event) {
        ClientWeatherState.reset();
        // Clearing ClientEffects also clears its thrusting flag, so on the next server the first
        // tick with jump held sends a fresh start packet.
        ClientEffects.reset();
        EarthquakeClient.reset();
        VolcanoClient.reset();
        WildfireClient.reset();
        MeteorShowerRenderer.INSTANCE.reset();
    }
}
