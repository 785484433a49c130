package com.torlaria.client.render;

import com.torlaria.entity.StormCellMarkerEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** The storm cell marker only anchors its storm for the client: the storm's clouds are drawn by
 *  StormSkyRenderer, so the marker itself draws nothing beyond the base rendering. */
public class StormCellMarkerRenderer extends EntityRenderer<StormCellMarkerEntity, EntityRenderState> {

    public StormCellMarkerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }
}
