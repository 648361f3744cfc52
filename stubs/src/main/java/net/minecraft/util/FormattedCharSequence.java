// Stand-in for Minecraft 1.20.1's FormattedCharSequence: only what this project calls, written from its callers.
package net.minecraft.util;

/** One line of text as the font lays it out (for example a line of a word-wrapped paragraph). */
public interface FormattedCharSequence {
    /** The plain characters of this line. */
    String text();

    static FormattedCharSequence of(String text) {
        String s = text == null ? "" : text;
        return () -> s;
    }
}
