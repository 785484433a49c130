// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

/** Posted once a frame after the level render state is filled, before anything is drawn. */
public class ExtractLevelRenderStateEvent extends Event {
    private final LevelRenderState renderState;

    public ExtractLevelRenderStateEvent(LevelRenderState renderState) {
        this.renderState = renderState;
    }

    public LevelRenderState getRenderState() { return renderState; }
}
