/*
 * Draws the extra parts of instrument blocks. The block entity's type, facing, current and
 * previous value and heading are copied into a render state. Submit then draws the wind vane's
 * turning arrow (wind vanes only) and the readout label for every type. The label's text, trend
 * arrow and height come from the instrument type. The label is turned to the block's facing and
 * pushed out toward that face.
 */
package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.block.InstrumentBlock;
import com.torlaria.block.InstrumentType;
import com.torlaria.block.entity.InstrumentBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Renders instrument blocks: the wind vane gets an arrow on top that turns with the wind
 * heading, and every instrument shows its reading and trend arrow as a text label on the
 * block's front face.
 */
public class InstrumentBlockRenderer implements BlockEntityRenderer<InstrumentBlockEntity, InstrumentBlockRenderer.State> {
    private static final Identifier NEEDLE = Front.id("textures/entity/instrument_needle.png");
    /**
     * Cutout rendering keeps the arrow opaque, with hard edges and no blending.
     */
    private static final RenderType NEEDLE_TYPE = RenderTypes.entityCutout(NEEDLE);

    /**
     * Needed to measure the label so it can be centred.
     */
    private final Font font;

    public InstrumentBlockRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.font();
    }

    public static class State extends BlockEntityRenderState {
        /**
         * Defaults for a state that has not been filled in yet.
         */
        InstrumentType type = InstrumentType.BAROMETER;
        Direction facing = Direction.NORTH;
        float value, previous, heading;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(InstrumentBlockEntity blockEntity, State state, float partialTick,
                                   Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, breakProgress);
        state.type = blockEntity.instrument();
        // Blocks whose state lacks FACING fall back to NORTH, so the label still gets a side.
        state.facing = blockEntity.getBlockState().hasProperty(InstrumentBlock.FACING)
                ? blockEntity.getBlockState().getValue(InstrumentBlock.FACING)
                : Direction.NORTH;
        state.value = blockEntity.value();
        // Kept only so trend() can compare it with the current value for the arrow.
        state.previous = blockEntity.previous();
        state.heading = blockEntity.heading();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState camera) {
        // The wind vane's arrow turns with the wind heading.
        if (state.type == InstrumentType.WIND_VANE) {
            poseStack.pushPose();
            // Pivot at the block's horizontal centre, just above its top face.
            poseStack.translate(0.5f, 1.02f, 0.5f);
            // A heading of 0 turns the arrow 180°; a heading of 90 turns it 90°.
            poseStack.mulPose(Axis.YP.rotationDegrees(-state.heading + 180f));
            int light = state.lightCoords;
            nodeCollector.submitCustomGeometry(poseStack, NEEDLE_TYPE, (pose, buffer) -> {
                // shaft and tail fin of the arrow, just above the top of the block
                Quads.box(buffer, pose, -0.03f, 0.0f, -0.42f, 0.03f, 0.05f, 0.30f, 0xFFE8E8E8, light);
                // The wide red fin sits at the +z end, behind the point, like a vane's tail.
                Quads.box(buffer, pose, -0.14f, 0.0f, 0.22f, 0.14f, 0.05f, 0.40f, 0xFFD04030, light);
            });
            poseStack.popPose();
        }
        // The readout label: formatted value followed by the trend arrow.
        Component label = state.type.formatValue(state.value)
                .append(" ")
                .append(InstrumentType.arrow(state.type.trend(state.value, state.previous)));
        FormattedCharSequence text = label.getVisualOrderText();
        poseStack.pushPose();
        poseStack.translate(0.5f, state.type == InstrumentType.WIND_VANE ? 0.60f : 0.55f, 0.5f);
        // Turns the label so local +z points out of the block's facing side.
        poseStack.mulPose(Axis.YP.rotationDegrees(-state.facing.toYRot()));
        // The non-vane value of 0.376 is close to half a block, just short of the face.
        float face = state.type == InstrumentType.WIND_VANE ? 0.19f : 0.376f; // distance of the label from the block centre
        poseStack.translate(0.0f, 0.0f, face);
        float scale = 0.0105f;
        // Negative y flips the font's downward y axis so text reads upright. Each font pixel
        // becomes about 0.0105 blocks.
        poseStack.scale(scale, -scale, scale);
        float width = font.width(text);
        // x = -width/2 centres the text horizontally, and y = -4 roughly centres a line
        // vertically. 0x00F000F0 is full-bright packed light, so the label stays readable in the
        // dark.
        nodeCollector.submitText(poseStack, -width / 2.0f, -4.0f, text, false, Font.DisplayMode.POLYGON_OFFSET,
                0x00F000F0, 0xFF1A1A1A, 0xFFD8E4EC, 0);
        poseStack.popPose();
    }
}
