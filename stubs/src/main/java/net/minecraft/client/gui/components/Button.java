// Stand-in for Minecraft 1.20.1's Button: only what this project calls, written from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class Button extends AbstractButton {
    private final OnPress onPress;
    private final CreateNarration createNarration;

    protected Button(int x, int y, int w, int h, Component message, OnPress onPress, CreateNarration createNarration) {
        super(x, y, w, h, message);
        this.onPress = onPress;
        this.createNarration = createNarration;
    }

    /** builder. */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void m_5691_() {
        onPress.m_93750_(this);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, createNarration.narrate(m_6035_()));
    }

    public interface OnPress {
        void m_93750_(Button button);
    }

    /** Plain: what the button says to a screen reader, from its message. */
    public interface CreateNarration {
        Component narrate(Component message);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds. */
        public Builder m_252987_(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            return this;
        }

        /** build. */
        public Button m_253136_() {
            // The narration here is the message unchanged; the game's default button narration
            // wraps the message as a button and adds usage hints.
            return new Button(x, y, width, height, message, onPress, m -> m);
        }
    }
}
