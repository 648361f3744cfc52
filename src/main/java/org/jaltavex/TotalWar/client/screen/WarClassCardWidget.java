/*
 * Draws one class as a card and turns a click on it into a class choice for the given match. The
 * card shows the class name and at most two wrapped lines of its description. A click clears the
 * client's pending class-select flag, sends the choice to the server, then passes null to
 * m_91152_.
 */
package org.jaltavex.TotalWar.client.screen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jaltavex.TotalWar.client.WarClientState;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.ClassSummary;
import org.jaltavex.TotalWar.net.packet.SelectClassPacket;

public class WarClassCardWidget extends AbstractWidget {
    private final ClassSummary cls;
    private final String matchId;

    public WarClassCardWidget(int x, int y, int width, int height, ClassSummary cls, String matchId) {
        super(x, y, width, height, Component.m_237113_(cls.name));
        this.cls = cls;
        this.matchId = matchId;
    }

    /**
     * Acts at once, with no confirmation, and ignores the mouse coordinates. It sends the match id
     * and class id with an empty string as the packet's third field.
     */
    @Override
    public void m_5716_(double mouseX, double mouseY) {
        WarClientState.setClassSelectPending(false);
        WarNetwork.sendToServer(new SelectClassPacket(matchId, cls.id, ""));
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the border colour depends on the boolean from m_198029_; the fill stays the same in
        // both cases.
        int border = this.m_198029_() ? 0xFF6DB46D : 0xFF2B2B2B;
        int fill = 0xAA1E1E1E;
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, fill);
        graphics.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, border);

        graphics.m_280488_(Minecraft.m_91087_().f_91062_, cls.name, m_252754_() + 8, m_252907_() + 6, 0xFFFFFF);
        // Wraps to the card width minus 16, which is 8 pixels of inset on each side and matches
        // the x + 8 text start.
        List<FormattedCharSequence> lines = Minecraft.m_91087_().f_91062_.m_92923_(Component.m_237113_(cls.description), f_93618_ - 16);
        int lineY = m_252907_() + 20;
        // Draws at most two lines, 10 pixels apart, starting 20 below the top. A description that
        // wraps to five lines shows only its first two, with no ellipsis.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            graphics.m_280648_(Minecraft.m_91087_().f_91062_, lines.get(i), m_252754_() + 8, lineY, 0xAAAAAA);
            lineY += 10;
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput narration) {
        // Narration gives only the class name, not the description.
        narration.m_169146_(NarratedElementType.TITLE, Component.m_237113_(cls.name));
    }
}
