// Stand-in for Minecraft 1.20.1's (blaze3d) PoseStack: only what this project calls, written from its callers.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A stack of transforms; the top one maps drawing coordinates to screen (or world) coordinates. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void m_85836_() {
        Pose top = stack.peek();
        stack.push(new Pose(new Matrix4f(top.pose)));
    }

    public void m_85849_() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("PoseStack popped more often than pushed");
        }
        stack.pop();
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        stack.peek().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        Pose top = stack.peek();
        top.pose.scale(x, y, z);
    }

    public void m_252781_(Quaternionf q) {
        Pose top = stack.peek();
        top.pose.rotate(q);
    }

    public Pose m_85850_() {
        return stack.peek();
    }

    /** Plain helper: where the point (x, y, z) lands under the current pose. */
    public Vector3f transform(float x, float y, float z) {
        return stack.peek().pose.transformPosition(new Vector3f(x, y, z));
    }

    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
