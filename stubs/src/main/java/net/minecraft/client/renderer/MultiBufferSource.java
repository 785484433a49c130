// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Keeps one buffer per render type. Nothing is drawn: each buffer keeps its vertices' positions. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Buffer> buffers = new LinkedHashMap<>();

        @Override
        public Buffer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new Buffer());
        }

        /**
         * Does nothing, where Minecraft draws the batch for that render type and clears it.
         */
        public void endBatch(RenderType type) {}

        public Map<RenderType, Buffer> buffers() { return buffers; }

        public void clear() { buffers.clear(); }
    }

    /** Records each vertex's transformed position (x, y, z in turn). */
    final class Buffer implements VertexConsumer {
        private final FloatArrayList positions = new FloatArrayList();
        private final Vector3f v = new Vector3f();

        public int vertexCount() { return positions.size() / 3; }

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            pose.pose().transformPosition(x, y, z, v);
            positions.add(v.x);
            positions.add(v.y);
            positions.add(v.z);
            return this;
        }

        /**
         * Each setter ignores its value, unlike Minecraft's buffers, which write it into the
         * vertex.
         */
        @Override public VertexConsumer setColor(int argb) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setOverlay(int overlay) { return this; }
        @Override public VertexConsumer setLight(int packedLight) { return this; }
        @Override public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
    }
}
