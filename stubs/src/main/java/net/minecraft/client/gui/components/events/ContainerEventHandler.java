// Stand-in for Minecraft 1.20.1's ContainerEventHandler: only what this project calls, written from its callers.
package net.minecraft.client.gui.components.events;

import java.util.List;

public interface ContainerEventHandler extends GuiEventListener {
    /** children. */
    List<? extends GuiEventListener> m_6702_();
}
