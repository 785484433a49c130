// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of position transforms. */
public class PoseStack {
    private final ArrayDeque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void pushPose() { stack.push(last().copy()); }

    public void popPose() { stack.pop(); }

    public Pose last() { return stack.peek(); }

    public void translate(float x, float y, float z) { last().translate(x, y, z); }

    public void scale(float x, float y, float z) { last().pose.scale(x, y, z); }

    public void mulPose(Quaternionf rotation) { last().pose.rotate(rotation); }

    /**
     * Position matrix only; Mojang's Pose also keeps a normal matrix that scale and rotation
     * update.
     */
    public record Pose(Matrix4f pose) {
        public Pose copy() { return new Pose(new Matrix4f(pose)); }

        public void translate(float x, float y, float z) { pose.translate(x, y, z); }
    }
}
