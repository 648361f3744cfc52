// Stand-in for Minecraft 1.20.1's AbstractContainerEventHandler: only what this project calls, written from its callers.
package net.minecraft.client.gui.components.events;

import java.util.ArrayList;

/**
 * Routes input to children: a click to the first child (in order) that takes it, which then gets
 * the focus; keys and typed characters to the focused child.
 */
public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focusedChild;
    private boolean focused;

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(m_6702_())) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                setFocusedChild(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        return focusedChild != null && focusedChild.m_7933_(key, scan, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        return focusedChild != null && focusedChild.charTyped(c, mods);
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    /** Plain: moves the focus to child (null clears it). */
    public void setFocusedChild(GuiEventListener child) {
        if (focusedChild == child) {
            return;
        }
        if (focusedChild != null) {
            focusedChild.m_93692_(false);
        }
        focusedChild = child;
        if (child != null) {
            child.m_93692_(true);
        }
    }
}
