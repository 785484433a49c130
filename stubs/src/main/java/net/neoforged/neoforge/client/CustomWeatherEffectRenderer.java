// Stand-in for NeoForge's net.neoforged.neoforge.client.CustomWeatherEffectRenderer.
package net.neoforged.neoforge.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.world.phys.Vec3;

/** Replaces the vanilla rain and snow of a frame; each method returns true when it handled its part. */
public interface CustomWeatherEffectRenderer {
    boolean renderSnowAndRain(LevelRenderState state, WeatherRenderState weather, MultiBufferSource bufferSource, Vec3 camPos);

    boolean tickRain(ClientLevel level, int rainSoundTime, Camera camera);

    void tickParticles(Minecraft minecraft);
}
