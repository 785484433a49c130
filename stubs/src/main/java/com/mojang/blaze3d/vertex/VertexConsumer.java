// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer.
package com.mojang.blaze3d.vertex;

/** Receives vertices one attribute at a time. */
public interface VertexConsumer {
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int packedLight);

    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
