// Stand-in for Minecraft 1.20.1's NarratedElementType: only what this project calls, written from its callers.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
