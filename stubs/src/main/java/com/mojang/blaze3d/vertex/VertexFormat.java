// Stand-in for Minecraft 1.20.1's (blaze3d) VertexFormat: only what this project calls, written from its callers.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static enum Mode {
        TRIANGLE_STRIP,
        TRIANGLE_FAN,
        QUADS
    }
}
