// Stand-in for Minecraft 1.20.1's EditBox: only what this project calls, written from its callers.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field. While focused it takes typed characters and Backspace at the end of its
 * value; every change must pass the filter and fit the maximum length.
 */
public class EditBox extends AbstractWidget implements Renderable {
    private static final int KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue: ignored when the filter refuses it; cut to the maximum length. */
    public void m_94144_(String value) {
        if (value == null || !filter.test(value)) {
            return;
        }
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    /** getValue. */
    public String m_94155_() {
        return value;
    }

    /** setMaxLength. */
    public void m_94199_(int length) {
        this.maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
        }
    }

    /** setFilter. */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** tick (the cursor blink). */
    public void m_94120_() {
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && editable;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        insert(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (!canConsumeInput()) {
            return false;
        }
        if (key == KEY_BACKSPACE) {
            if (!value.isEmpty()) {
                String shorter = value.substring(0, value.offsetByCodePoints(value.length(), -1));
                if (filter.test(shorter)) {
                    value = shorter;
                }
            }
            return true;
        }
        return false;
    }

    private void insert(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String longer = value + (text.length() > room ? text.substring(0, room) : text);
        if (filter.test(longer)) {
            value = longer;
        }
    }

    /** A click inside takes the focus (given by the screen); no click sound. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return isMouseOver(mouseX, mouseY);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280056_(font, value, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, editable ? 0xE0E0E0 : 0x707070, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, m_6035_());
    }
}
