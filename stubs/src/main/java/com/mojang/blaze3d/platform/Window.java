// Stand-in for Minecraft 1.20.1's (blaze3d) Window: only what this project calls, written from its callers.
package com.mojang.blaze3d.platform;

/** The game window, reduced to its GUI-scaled size. */
public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int m_85445_() {
        return guiScaledWidth;
    }

    public int m_85446_() {
        return guiScaledHeight;
    }
}
