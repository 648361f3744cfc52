// Stand-in for Minecraft 1.20.1's GameRenderer: only what this project calls, written from its callers.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }
}
