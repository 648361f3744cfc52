/*
 * Lists plot points as rows with a name and integer coordinates, and reports a left-clicked point
 * to the onSelect callback. The selected row is found by comparing each point's id with selectedId
 * case-insensitively, so the selection survives setPoints rebuilding the entries when the same id
 * comes back. setPoints clears and re-adds every entry and needs a non-null list.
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

import org.jaltavex.TotalWar.net.data.PlotPointData;

public class WarPlotPointListWidget extends AbstractSelectionList<WarPlotPointListWidget.PointEntry> {

    private final Consumer<PlotPointData> onSelect;
    private String selectedId = "";

    public WarPlotPointListWidget(Minecraft client, int width, int height, int y0, int y1, int itemHeight,
                                  Consumer<PlotPointData> onSelect) {
        super(client, width, height, y0, y1, itemHeight);
        this.onSelect = onSelect;
        this.m_93488_(false);
        this.m_93496_(false);
    }

    public void setPoints(List<PlotPointData> points) {
        this.m_93516_();
        for (PlotPointData point : points) {
            this.m_7085_(new PointEntry(point));
        }
    }

    @Override
    protected int m_5756_() {
        // The scrollbar is placed 10 pixels left of f_93392_, while m_5759_ caps rows at 320; for
        // example, f_93388_ of 200 gives 184.
        return this.f_93392_ - 10;
    }

    @Override
    public int m_5759_() {
        return Math.min(320, this.f_93388_ - 16);
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationElementOutput) {
        narrationElementOutput.m_169146_(NarratedElementType.TITLE, Component.m_237115_("narration.totalwar.point_list"));
    }

    class PointEntry extends AbstractSelectionList.Entry<PointEntry> {
        private final PlotPointData point;

        PointEntry(PlotPointData point) {
            this.point = point;
        }

        @Override
        public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                            int mouseX, int mouseY, boolean hovering, float partialTick) {
            // A point with a null id is never highlighted.
            boolean selected = this.point.id != null
                    && this.point.id.equalsIgnoreCase(WarPlotPointListWidget.this.selectedId);
            int background = selected ? 0x554F4B2B : (hovering ? 0x332B2B1D : 0x221F1F14);

            graphics.m_280509_(left, top, left + width, top + height - 2, background);
            // A blank or missing name falls back to id.
            String label = this.point.name == null || this.point.name.isBlank()
                    ? this.point.id : this.point.name;
            graphics.m_280488_(Minecraft.m_91087_().f_91062_, label, left + 8, top + 6, 0xEDE1B0);

            // Each coordinate is cast to int, which truncates toward zero, so -3.7 shows as -3 and
            // 12.9 as 12.
            String coords = (int)this.point.x + ", " + (int)this.point.y + ", " + (int)this.point.z;
            graphics.m_280488_(Minecraft.m_91087_().f_91062_, coords, left + 8, top + 18, 0xB9AD82);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Non-left clicks and a missing callback return false without changing selectedId.
            if (button != 0 || WarPlotPointListWidget.this.onSelect == null) {
                return false;
            }
            // selectedId changes before onSelect runs, so the row is already highlighted while the
            // callback executes.
            WarPlotPointListWidget.this.selectedId = this.point.id == null ? "" : this.point.id;
            WarPlotPointListWidget.this.onSelect.accept(this.point);
            return true;
        }
    }
}
