// Plain helper of the client stand-in (not a Minecraft class): one piece of text drawn, with where it landed.
package net.minecraft.client.gui;

/**
 * A string drawn during one render: x, y (and z) are where its top-left corner landed after the
 * pose was applied, in screen coordinates for GUI drawing and in the level pose's space for labels.
 */
public record DrawnText(String text, float x, float y, float z, int color) {
    @Override
    public String toString() {
        return "(" + Math.round(x) + ", " + Math.round(y) + ") " + text;
    }
}
