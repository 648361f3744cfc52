// Stand-in for Minecraft 1.20.1's (blaze3d) DefaultVertexFormat: only what this project calls, written from its callers.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** POSITION_COLOR. */
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
}
