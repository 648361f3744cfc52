// Stand-in for Minecraft 1.20.1's AbstractButton: only what this project calls, written from its callers.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A widget pressed by a click, or by Enter or Space while focused. */
public abstract class AbstractButton extends AbstractWidget {

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** onPress. */
    public abstract void m_5691_();

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Enter, Space, keypad Enter.
        if (f_93623_ && f_93624_ && (key == 257 || key == 32 || key == 335)) {
            playClickSound();
            m_5691_();
            return true;
        }
        return false;
    }

    /** renderWidget: the message, centred. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            return;
        }
        int color = f_93623_ ? 0xFFFFFF : 0xA0A0A0;
        graphics.m_280653_(mc.f_91062_, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, color);
    }
}
