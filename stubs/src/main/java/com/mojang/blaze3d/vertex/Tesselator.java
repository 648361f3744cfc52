// Stand-in for Minecraft 1.20.1's (blaze3d) Tesselator: only what this project calls, written from its callers.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    private int drawnVertices;

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    /** Ends the batch; a real renderer would draw it with the current shader. */
    public void m_85914_() {
        drawnVertices += builder.end();
    }

    /** Host: the vertices ended so far, where a real renderer would have drawn them. */
    public int drawnVertices() {
        return drawnVertices;
    }
}
