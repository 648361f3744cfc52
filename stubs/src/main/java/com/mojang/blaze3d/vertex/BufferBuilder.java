// Stand-in for Minecraft 1.20.1's (blaze3d) BufferBuilder: only what this project calls, written from its callers.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Checks that vertices are added between begin and end; nothing is drawn. */
public class BufferBuilder implements VertexConsumer {
    private boolean building;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        // A batch left unfinished (a renderer that threw) is dropped.
        this.building = true;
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
    }

    /** Ends the batch (called by Tesselator's end). */
    void end() {
        if (!building) {
            throw new IllegalStateException("Not building");
        }
        building = false;
    }
}
