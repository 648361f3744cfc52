// Stand-in for Minecraft 1.20.1's NarratableEntry: only what this project calls, written from its callers.
package net.minecraft.client.gui.narration;

public interface NarratableEntry extends NarrationSupplier {
}
