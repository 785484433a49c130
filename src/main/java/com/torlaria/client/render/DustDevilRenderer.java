/*
 * Draws a dust devil entity as six stacked translucent bands passed to Quads.ring. Only the render
 * state's age and packed light are used, so the base state needs no extra fields.
 */
package com.torlaria.client.render;

import com.torlaria.Front;
import com.torlaria.entity.DustDevilEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/**
 * A dust devil: a slim cone of dust spinning up off the ground, its bands widening as they
 * climb and each turned to its own offset so the column churns rather than rotating rigidly.
 */
public class DustDevilRenderer extends EntityRenderer<DustDevilEntity, EntityRenderState> {

    private static final Identifier TEXTURE = Front.id("textures/entity/dust_devil.png");
    private static final RenderType TYPE = RenderTypes.entityTranslucent(TEXTURE);

    public DustDevilRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }

    @Override
    public void submit(EntityRenderState state, PoseStack poseStack,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        float time = state.ageInTicks;
        int light = state.lightCoords;
        collector.submitCustomGeometry(poseStack, TYPE, (pose, buffer) -> {
            int bands = 6;
            for (int i = 0; i < bands; i++) {
                float t0 = i / (float) bands;
                float t1 = (i + 1) / (float) bands;
                // The radius grows linearly from 0.4 at the ground to 1.8 at the top band's upper
                // edge; for example, band 0 spans radius 0.4 to about 0.63 and height 0 to about
                // 1.17.
                float r0 = 0.4F + t0 * 1.4F;
                float r1 = 0.4F + t1 * 1.4F;
                // The modulo keeps the start coordinate in [0, 1) while age is non-negative, so
                // the scroll wraps every 12.5 ticks; each band starts half a cycle apart from the
                // next.
                float v0 = (time * 0.08F + t0) % 1.0F;
                // Fainter toward the top.
                int color = ARGB.color((int) (90 - 50 * t0), 214, 184, 140);
                // Adding i to the spin angle gives each band its own phase.
                Quads.ring(buffer, pose, 10, t0 * 7.0F, r0, t1 * 7.0F, r1,
                        time * 0.5F + i, v0, v0 + 0.5F, color, light);
            }
        });
        super.submit(state, poseStack, collector, camera);
    }
}
