/*
 * Lists plot slots as rows showing a display name, a mapId and size line, and a translated
 * active/idle and ready/generating status. The selection is remembered as the clicked slot's mapId
 * in selectedMapId and compared case-insensitively as each row draws, rather than by entry object.
 * A left click records that mapId and then hands the slot to the onSelect callback given by the
 * owning screen.
 */
package org.jaltavex.TotalWar.client.screen;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jaltavex.TotalWar.net.data.PlotSlotSummary;

public class WarPlotListWidget extends AbstractSelectionList<WarPlotListWidget.PlotEntry> {

    private final Consumer<PlotSlotSummary> onSelect;
    /**
     * Holds a mapId rather than an entry, so a row keeps its highlight after setSlots rebuilds the
     * entries, as long as a slot with the same mapId in any letter case is present.
     */
    private String selectedMapId = "";

    public WarPlotListWidget(Minecraft client, int width, int height, int y0, int y1, int itemHeight,
                             Consumer<PlotSlotSummary> onSelect) {
        super(client, width, height, y0, y1, itemHeight);
        this.onSelect = onSelect;
        this.m_93488_(false);
        this.m_93496_(false);
    }

    public void setSlots(List<PlotSlotSummary> slots) {
        this.m_93516_();
        // slots must not be null: the for-each loop throws NullPointerException on a null list,
        // after the old entries have already been removed.
        for (PlotSlotSummary slot : slots) {
            this.m_7085_(new PlotEntry(slot));
        }
    }

    @Override
    protected int m_5756_() {
        return this.f_93388_ - 10;
    }

    @Override
    public int m_5759_() {
        // Row width is capped at 360; with f_93388_ of 300 it is 284.
        return Math.min(360, this.f_93388_ - 16);
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationElementOutput) {
        narrationElementOutput.m_169146_(NarratedElementType.TITLE, Component.m_237115_("narration.totalwar.plot_list"));
    }

    class PlotEntry extends AbstractSelectionList.Entry<PlotEntry> {
        private final PlotSlotSummary slot;

        PlotEntry(PlotSlotSummary slot) {
            this.slot = slot;
        }

        @Override
        public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                            int mouseX, int mouseY, boolean hovering, float partialTick) {
            // A slot with a null mapId is never highlighted.
            boolean selected = this.slot.mapId != null
                    && this.slot.mapId.equalsIgnoreCase(WarPlotListWidget.this.selectedMapId);
            int background = selected ? 0x553D5A7A : (hovering ? 0x332B3542 : 0x221C222B);

            // The fill stops 2 pixels short of height, leaving a gap between rows.
            graphics.m_280509_(left, top, left + width, top + height - 2, background);
            // A blank or missing displayName falls back to mapId.
            String name = this.slot.displayName == null || this.slot.displayName.isBlank()
                    ? this.slot.mapId : this.slot.displayName;
            graphics.m_280488_(Minecraft.m_91087_().f_91062_, name, left + 8, top + 6, 0xFFFFFF);

            Component line = Component.m_237110_("screen.totalwar.plot_list.line",
                    this.slot.mapId, this.slot.sizeX, this.slot.sizeZ);
            graphics.m_280430_(Minecraft.m_91087_().f_91062_, line, left + 8, top + 18, 0xAAB3C0);

            // The two arguments of the status translation come separately from active and
            // generated, so all four combinations can appear.
            Component status = Component.m_237110_("screen.totalwar.plot_detail.status",
                    this.slot.active ? Component.m_237115_("screen.totalwar.plot_detail.status.active")
                            : Component.m_237115_("screen.totalwar.plot_detail.status.idle"),
                    this.slot.generated ? Component.m_237115_("screen.totalwar.plot_detail.status.ready")
                            : Component.m_237115_("screen.totalwar.plot_detail.status.generating"));
            graphics.m_280430_(Minecraft.m_91087_().f_91062_, status, left + 8, top + 30, 0x8FA0B8);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Returns false for buttons other than the left one and when no callback was given,
            // leaving the selection unchanged.
            if (button != 0 || WarPlotListWidget.this.onSelect == null) {
                return false;
            }
            // selectedMapId is updated before the callback runs, so the row is already marked
            // selected if the callback leaves this screen open.
            WarPlotListWidget.this.selectedMapId = this.slot.mapId == null ? "" : this.slot.mapId;
            WarPlotListWidget.this.onSelect.accept(this.slot);
            return true;
        }
    }
}
