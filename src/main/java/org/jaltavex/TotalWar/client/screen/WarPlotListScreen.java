/*
 * Opens a plot manager screen whose left side lists the plot slots currently held in
 * WarClientState and whose right side is a panel with a refresh button. Choosing a slot sends
 * RequestPlotDetailPacket for its mapId and switches to WarPlotDetailScreen. Refresh sends
 * RequestPlotConfigPacket, and close switches to no screen. The layout numbers are computed in
 * m_7856_ and again in renderPanels, so the drawn panels and the widgets line up only while both
 * copies keep the same values.
 */
package org.jaltavex.TotalWar.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jaltavex.TotalWar.client.WarClientState;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.packet.RequestPlotConfigPacket;
import org.jaltavex.TotalWar.net.packet.RequestPlotDetailPacket;

public class WarPlotListScreen extends Screen {

    private WarPlotListWidget slotList;

    public WarPlotListScreen() {
        super(Component.m_237115_("screen.totalwar.plot_manager"));
    }

    @Override
    protected void m_7856_() {
        int padding = 16;
        // On a 480 by 270 screen, listWidth is min(340, 240) = 240 and listBottom is 270 - 36 - 16
        // = 218.
        int listWidth = Math.min(340, this.f_96543_ / 2);
        int listTop = 52;
        int footerHeight = 36;
        int listBottom = this.f_96544_ - footerHeight - padding;

        // The widget is 10 narrower than the drawn panel and spans listTop + 22 to listBottom - 8,
        // leaving room above it for the plots header drawn at listTop + 6.
        this.slotList = new WarPlotListWidget(this.f_96541_, listWidth - 10, this.f_96544_,
                listTop + 22, listBottom - 8, 44, slot -> {
            // Slots without a usable mapId are ignored, so no packet is sent and the screen does
            // not change.
            if (slot == null || slot.mapId == null || slot.mapId.isBlank()) {
                return;
            }
            // The request is sent before the screen switch, and both use the same mapId.
            WarNetwork.sendToServer(new RequestPlotDetailPacket(slot.mapId));
            Minecraft.m_91087_().m_91152_(new WarPlotDetailScreen(slot.mapId));
        });
        this.slotList.m_93507_(padding + 6);
        // The list shows WarClientState as it is when m_7856_ runs; the refresh button only sends
        // a request and does not call setSlots itself.
        this.slotList.setSlots(WarClientState.getPlotSlots());
        this.m_142416_(this.slotList);

        // Continuing the 480-wide example, panelX is 272 and panelWidth is 192. On screens too
        // narrow for a positive panelWidth, the refresh button is not added.
        int panelX = padding + listWidth + padding;
        int panelWidth = this.f_96543_ - panelX - padding;
        int panelHeight = Math.max(160, listBottom - listTop);

        if (panelWidth > 0) {
            // The button's top is at listBottom - 22, so its bottom at listBottom - 2 stays inside
            // the panel drawn by renderPanels.
            this.m_142416_(new WarPanelButton(panelX, listBottom - 22, Math.min(140, panelWidth), 20,
                    Component.m_237115_("button.totalwar.refresh"), button -> {
                WarNetwork.sendToServer(new RequestPlotConfigPacket());
            }, 0xFF1C1F26, 0xFF252A33, 0xFF333A46, 0xFFD5D7DC));
        }

        int buttonWidth = 140;
        int buttonGap = 12;
        int buttonY = this.f_96544_ - 26;
        int totalWidth = buttonWidth * 2 + buttonGap;
        // On a 480-wide screen, totalWidth is 292 and startX is 240 - 146 = 94, and the close
        // button sits 26 above the bottom edge.
        int startX = this.f_96543_ / 2 - totalWidth / 2;

        this.m_142416_(new WarPanelButton(startX, buttonY, buttonWidth, 20,
                Component.m_237115_("button.totalwar.close"), button -> Minecraft.m_91087_().m_91152_(null),
                0xFF1C1F26, 0xFF252A33, 0xFF333A46, 0xFFD5D7DC));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ draws first and super.m_88315_ last, so the titles and panel fills sit beneath
        // the list and the buttons.
        this.m_280273_(graphics);

        graphics.m_280653_(this.f_96547_, Component.m_237115_("screen.totalwar.brand"),
                this.f_96543_ / 2, 12, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("screen.totalwar.plot_manager.subtitle"),
                this.f_96543_ / 2, 26, 0xBFD1E8);

        renderPanels(graphics);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderPanels(GuiGraphics graphics) {
        int padding = 16;
        int listWidth = Math.min(340, this.f_96543_ / 2);
        int listTop = 52;
        int footerHeight = 36;
        int listBottom = this.f_96544_ - footerHeight - padding;

        int listX = padding;
        int listHeight = listBottom - listTop;

        // The panel fills are semi-transparent and are redrawn every frame from the same numbers
        // used in m_7856_.
        graphics.m_280509_(listX, listTop, listX + listWidth, listTop + listHeight, 0x550E1118);
        graphics.m_280430_(this.f_96547_, Component.m_237115_("screen.totalwar.plot_manager.plots"),
                listX + 8, listTop + 6, 0xBFD1E8);

        int panelX = listX + listWidth + padding;
        int panelWidth = this.f_96543_ - panelX - padding;
        if (panelWidth > 0) {
            graphics.m_280509_(panelX, listTop, panelX + panelWidth, listTop + listHeight, 0x33101820);
            graphics.m_280430_(this.f_96547_, Component.m_237115_("screen.totalwar.plot_manager.select_plot"),
                    panelX + 10, listTop + 10, 0xAAB3C0);
        }
    }
}
