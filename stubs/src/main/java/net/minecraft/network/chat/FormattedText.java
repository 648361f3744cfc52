// Stand-in for Minecraft 1.20.1's FormattedText: only what this project calls, written from its callers.
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text, translations resolved. */
    String getString();
}
