// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.WeatherRenderState.
package net.minecraft.client.renderer.state.level;

/** The vanilla rain and snow of a frame; the stand-in draws none, so it carries nothing. */
public class WeatherRenderState {
}
