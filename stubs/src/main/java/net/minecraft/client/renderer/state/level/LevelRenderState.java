// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.LevelRenderState.
package net.minecraft.client.renderer.state.level;

import net.neoforged.neoforge.client.CustomWeatherEffectRenderer;

import org.jspecify.annotations.Nullable;

/** What a frame needs of the level, taken before drawing. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final WeatherRenderState weatherRenderState = new WeatherRenderState();
    public long gameTime;
    public int cloudColor;
    public @Nullable CustomWeatherEffectRenderer customWeatherEffectRenderer;
}
