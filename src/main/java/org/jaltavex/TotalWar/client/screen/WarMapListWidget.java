/*
 * Lists maps by name. A left click on a row passes that map's id to the onSelect callback given by
 * the owner. Rows show only a hover background, and the selected row is not marked.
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

import org.jaltavex.TotalWar.net.data.MapSummary;

public class WarMapListWidget extends AbstractSelectionList<WarMapListWidget.MapEntry> {
    /**
     * May be null, and then clicks are not handled.
     */
    private final Consumer<String> onSelect;

    public WarMapListWidget(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight,
                            Consumer<String> onSelect) {
        super(minecraft, width, height, top, bottom, itemHeight);
        this.onSelect = onSelect;
        this.m_93488_(false);
        this.m_93496_(false);
    }

    public void setMaps(List<MapSummary> maps) {
        this.m_93516_();
        // maps must not be null, because the loop reads it directly after the old rows are
        // cleared.
        for (MapSummary map : maps) {
            this.m_7085_(new MapEntry(map));
        }
    }

    @Override
    protected int m_5756_() {
        return this.f_93392_ - 12;
    }

    @Override
    public int m_5759_() {
        // Rows are at most 300 px wide, otherwise 40 px narrower than f_93388_.
        return Math.min(300, this.f_93388_ - 40);
    }

    @Override
    public void m_142291_(NarrationElementOutput narration) {
        narration.m_169146_(NarratedElementType.TITLE, Component.m_237115_("narration.totalwar.map_list"));
    }

    class MapEntry extends AbstractSelectionList.Entry<MapEntry> {
        private final MapSummary map;

        MapEntry(MapSummary map) {
            this.map = map;
        }

        @Override
        public void m_6311_(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight,
                           int mouseX, int mouseY, boolean hovered, float partialTick) {
            int bg = hovered ? 0x55333333 : 0x33222222;
            // The box stops 2 px short of the row height, leaving a gap between rows.
            graphics.m_280509_(x, y, x + entryWidth, y + entryHeight - 2, bg);
            graphics.m_280488_(Minecraft.m_91087_().f_91062_, map.name, x + 8, y + 9, 0xFFFFFF);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only a left click with a callback present is consumed. The id goes straight to the
            // callback and the list's selection is not changed.
            if (button == 0 && onSelect != null) {
                onSelect.accept(map.id);
                return true;
            }
            return false;
        }
    }
}
