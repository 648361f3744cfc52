// Stand-in for Minecraft 1.20.1's Font: only what this project calls, written from its callers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * A font where every character is CHAR_WIDTH pixels wide and a line is 9 pixels high. Text drawn
 * in a batch (drawInBatch) is kept, with its position under the given pose, until taken.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;

    /** lineHeight. */
    public final int f_92710_ = 9;

    private final List<DrawnText> drawnInBatch = new ArrayList<>();

    /** width(FormattedText). */
    public int m_92852_(FormattedText text) {
        return text == null ? 0 : m_92895_(text.getString());
    }

    /** width(String). */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest start of text that is at most width pixels wide. */
    public String m_92834_(String text, int width) {
        if (text == null) {
            return "";
        }
        int chars = Math.max(0, width / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        if (chars >= count) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** split: word-wraps text into lines at most width pixels wide (a longer word is cut). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String all = text == null ? "" : text.getString();
        int maxChars = Math.max(1, width / CHAR_WIDTH);
        for (String paragraph : all.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.strip().split(" +")) {
                if (word.isEmpty()) {
                    continue;
                }
                String joined = line.isEmpty() ? word : line + " " + word;
                if (length(joined) <= maxChars) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(FormattedCharSequence.of(line));
                }
                // A word longer than a whole line is cut.
                while (length(word) > maxChars) {
                    int cut = word.offsetByCodePoints(0, maxChars);
                    lines.add(FormattedCharSequence.of(word.substring(0, cut)));
                    word = word.substring(cut);
                }
                line = word;
            }
            lines.add(FormattedCharSequence.of(line));
        }
        return lines;
    }

    private static int length(String s) {
        return s.codePointCount(0, s.length());
    }

    /** drawInBatch(String, ...): keeps the text at pose * (x, y, 0); returns the x after it. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, Font.DisplayMode mode, int bgColor, int light) {
        if (text == null) {
            return (int) x;
        }
        Vector3f at = pose.transformPosition(new Vector3f(x, y, 0));
        if (!text.isBlank()) {
            drawnInBatch.add(new DrawnText(text, at.x, at.y, at.z, color));
        }
        return (int) (x + m_92895_(text));
    }

    /** drawInBatch(Component, ...). */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, Font.DisplayMode mode, int bgColor, int light) {
        return m_271703_(text == null ? null : text.getString(), x, y, color, shadow, pose, buffers, mode, bgColor, light);
    }

    /** Host: the texts drawn in a batch since the last call, and forgets them. */
    public List<DrawnText> takeDrawnInBatch() {
        List<DrawnText> out = new ArrayList<>(drawnInBatch);
        drawnInBatch.clear();
        return out;
    }

    public static enum DisplayMode {
        NORMAL,
        SEE_THROUGH
    }
}
