// Stand-in for Minecraft 1.20.1's NarrationElementOutput: only what this project calls, written from its callers.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    /** add(NarratedElementType, Component). */
    void m_169146_(NarratedElementType type, Component contents);
}
