// Stand-in for Minecraft 1.20.1's (blaze3d) BufferBuilder: only what this project calls, written from its callers.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Counts the vertices added between begin and end; nothing is drawn. */
public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private int vertices;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        // A batch left unfinished (a renderer that threw) is dropped.
        this.building = true;
        this.vertices = 0;
    }

    @Override
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        if (!building) {
            throw new IllegalStateException("Not building");
        }
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertices++;
    }

    /** Ends the batch (called by Tesselator's end); its vertex count. */
    int end() {
        if (!building) {
            throw new IllegalStateException("Not building");
        }
        building = false;
        return vertices;
    }
}
