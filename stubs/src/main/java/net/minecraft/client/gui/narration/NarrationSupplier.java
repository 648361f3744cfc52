// Stand-in for Minecraft 1.20.1's NarrationSupplier: only what this project calls, written from its callers.
package net.minecraft.client.gui.narration;

public interface NarrationSupplier {
    /** updateNarration. */
    void m_142291_(NarrationElementOutput output);
}
