// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.block.state.BlockState;

/** Collects what a frame submits: geometry goes into the buffers at once, text is listed. */
public class SubmitNodeCollector {
    private final MultiBufferSource.BufferSource buffers;
    public final List<String> texts = new ArrayList<>();

    public SubmitNodeCollector(MultiBufferSource.BufferSource buffers) {
        this.buffers = buffers;
    }

    public MultiBufferSource.BufferSource buffers() { return buffers; }

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        renderer.render(poseStack.last().copy(), buffers.getBuffer(type));
    }

    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        // Keeps only the string; position, colours, light and display mode are dropped, where
        // Minecraft queues them all to draw.
        texts.add(text.text());
    }

    /** A whole block's model: not meshed here. */
    public void submitBlock(PoseStack poseStack, BlockState state, int light, int overlay) {}

    public void clear() {
        buffers.clear();
        texts.clear();
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
