// Stand-in for Minecraft 1.20.1's GuiEventListener: only what this project calls, written from its callers.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** mouseClicked. */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** keyPressed (GLFW key code). */
    default boolean m_7933_(int key, int scan, int mods) {
        return false;
    }

    /** Plain: a typed character. */
    default boolean charTyped(char c, int mods) {
        return false;
    }

    /** Plain: whether the point is over this element. */
    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    /** setFocused. */
    void m_93692_(boolean focused);

    /** isFocused. */
    boolean m_93696_();
}
