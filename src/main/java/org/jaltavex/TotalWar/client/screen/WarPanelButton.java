/*
 * Draws a flat button with a 1-pixel border, a faint drop shadow and colours that are either
 * passed in or taken from the DEFAULT_ constants. It calls onPress with itself when clicked while
 * f_93623_ is true. m_87963_ picks fill and label colours from f_93623_ and the hover state, and
 * m_6035_ supplies the label both for drawing and for narration.
 */
package org.jaltavex.TotalWar.client.screen;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class WarPanelButton extends AbstractWidget {

    private static final int DEFAULT_BG = 0xFF1F2733;
    private static final int DEFAULT_BG_HOVER = 0xFF2A3546;
    private static final int DEFAULT_BORDER = 0xFF3B465A;
    private static final int DEFAULT_TEXT = 0xFFE6EAF2;

    private static final int DISABLED_BG = 0xFF14171D;
    private static final int DISABLED_TEXT = 0xFF7A7F8A;

    private static final int SHADOW = 0x22000000;

    private final Consumer<WarPanelButton> onPress;
    private final int bgColor;
    private final int hoverColor;
    private final int borderColor;
    private final int textColor;

    public WarPanelButton(int x, int y, int width, int height, Component label, Consumer<WarPanelButton> onPress) {
        this(x, y, width, height, label, onPress, DEFAULT_BG, DEFAULT_BG_HOVER, DEFAULT_BORDER, DEFAULT_TEXT);
    }

    public WarPanelButton(int x, int y, int width, int height, Component label, Consumer<WarPanelButton> onPress,
                          int bgColor, int hoverColor, int borderColor, int textColor) {
        super(x, y, width, height, label);
        this.onPress = onPress;
        this.bgColor = bgColor;
        this.hoverColor = hoverColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // The f_93623_ check means a disabled button ignores clicks. onPress is called without a
        // null check, so it must be non-null for any button that can be enabled.
        if (this.f_93623_) {
            this.onPress.accept(this);
        }
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_();
        int y = this.m_252907_();
        int w = this.f_93618_;
        int h = this.f_93619_;
        boolean hovered = this.m_198029_();

        // The shadow is drawn first and offset one pixel right and down, so the body drawn next
        // hides all of it except a 1-pixel strip on those two sides.
        graphics.m_280509_(x + 1, y + 1, x + w + 1, y + h + 1, SHADOW);

        // A disabled button uses DISABLED_BG and DISABLED_TEXT whatever colours were passed in,
        // but it keeps its own borderColor.
        int inner = this.f_93623_ ? (hovered ? this.hoverColor : this.bgColor) : DISABLED_BG;
        int labelColor = this.f_93623_ ? this.textColor : DISABLED_TEXT;

        graphics.m_280509_(x, y, x + w, y + h, this.borderColor);
        // Filling the full rectangle with borderColor and then the rectangle inset by 1 with the
        // inner colour leaves a 1-pixel border.
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, inner);

        if (hovered && this.f_93623_) {
            graphics.m_280509_(x + 2, y + 2, x + w - 2, y + 3, 0x40FFFFFF);
        }

        // The label is centred horizontally on x + w / 2 and placed vertically at y + (h - 8) / 2,
        // so a 20-high button puts the text at y + 6.
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), x + w / 2, y + (h - 8) / 2, labelColor);
    }

    @Override
    protected void m_168797_(NarrationElementOutput narrationElementOutput) {
        narrationElementOutput.m_169146_(NarratedElementType.TITLE, this.m_6035_());
    }
}
