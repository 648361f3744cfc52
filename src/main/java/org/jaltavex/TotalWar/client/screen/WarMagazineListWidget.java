/*
 * A scrolling, selectable list of shop items for the magazine screen. setItems replaces all rows,
 * and each row draws its item icon, name and cost, with hover and selection shown by background
 * colour. A left click selects a row, and WarMagazineScreen reads that selection back to fill its
 * details panel and enable buying.
 */
package org.jaltavex.TotalWar.client.screen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jaltavex.TotalWar.net.data.MagazineItemData;

public class WarMagazineListWidget extends ObjectSelectionList<WarMagazineListWidget.MagazineEntry> {
    private static final int BORDER = 0xFF26303A;
    private static final int ROW_BG = 0x660B0F14;
    private static final int ROW_HOVER = 0x7714212E;
    private static final int ROW_SELECTED = 0xAA0E3A55;
    private static final int ACCENT = 0xFF2EA8FF;

    /**
     * Kept so that m_5747_ can place rows relative to the panel's left edge.
     */
    private final int leftX;

    public WarMagazineListWidget(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight, int leftX) {
        super(minecraft, width, height, top, bottom, itemHeight);
        this.leftX = leftX;
        // The horizontal bounds are set from leftX so the list sits inside the left panel; m_5756_
        // measures from f_93392_.
        this.f_93393_ = leftX;
        this.f_93392_ = leftX + width;
        this.m_93488_(false);
        this.m_93496_(false);
        this.m_93473_(false, 0);
    }

    public void setItems(List<MagazineItemData> items) {
        this.m_93516_();
        // Old rows are always cleared first, so a null list leaves the widget empty instead of
        // throwing.
        if (items == null) return;
        for (MagazineItemData item : items) {
            this.m_7085_(new MagazineEntry(item));
        }
    }

    @Override
    protected int m_5756_() {
        // The position is 6 px in from the list's right edge f_93392_.
        return this.f_93392_ - 6;
    }

    @Override
    public int m_5759_() {
        // Rows are 14 px narrower than f_93388_.
        return this.f_93388_ - 14;
    }

    @Override
    public int m_5747_() {
        // Rows start 8 px right of the panel edge passed in as leftX.
        return leftX + 8;
    }

    @Override
    public void m_142291_(NarrationElementOutput narration) {
        narration.m_169146_(NarratedElementType.TITLE, Component.m_237115_("narration.totalwar.magazine_items"));
    }

    public class MagazineEntry extends ObjectSelectionList.Entry<MagazineEntry> {
        private final MagazineItemData item;

        public MagazineEntry(MagazineItemData item) {
            this.item = item;
        }

        public MagazineItemData getItem() {
            return this.item;
        }

        @Override
        public void m_6311_(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight,
                           int mouseX, int mouseY, boolean hovered, float partialTick) {

            // The selection is checked against the outer list on every draw, so only one row at a
            // time shows as selected.
            boolean selected = WarMagazineListWidget.this.m_93511_() == this;
            // Selected wins over hovered, and hovered wins over plain.
            int bg = selected ? ROW_SELECTED : (hovered ? ROW_HOVER : ROW_BG);

            // Trimming 6 px leaves a gap between boxes. With the 36 px rows the magazine screen
            // uses, each box is 30 tall.
            int h = entryHeight - 6;
            graphics.m_280509_(x, y, x + entryWidth, y + h, bg);
            graphics.m_280637_(x, y, entryWidth, h, BORDER);
            graphics.m_280509_(x + 1, y + 1, x + entryWidth - 1, y + 2, 0x22FFFFFF);

            if (selected) {
                graphics.m_280509_(x, y, x + 4, y + h, ACCENT);
            }

            // The icon is drawn only for a non-empty stack, and the name stays at x + 28 either
            // way, so rows line up.
            if (!item.item.m_41619_()) {
                graphics.m_280480_(item.item, x + 6, y + 4);
                graphics.m_280370_(Minecraft.m_91087_().f_91062_, item.item, x + 6, y + 4);
            }

            // A null or blank name falls back to a translated label built from the item id.
            String name = (item.name == null || item.name.isBlank())
                    ? Component.m_237110_("screen.totalwar.magazine.item_fallback", item.id).getString()
                    : item.name;

            graphics.m_280056_(Minecraft.m_91087_().f_91062_, name, x + 28, y + 6, 0xFFE6EEF7, false);

            String costText = Component.m_237110_("screen.totalwar.magazine.cost_short", item.cost).getString();
            // The cost is measured so it can be right-aligned 10 px from the row's edge.
            int costW = Minecraft.m_91087_().f_91062_.m_92895_(costText);
            graphics.m_280056_(Minecraft.m_91087_().f_91062_, costText, x + entryWidth - costW - 10, y + 6, 0xFF93A4B5, false);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only the left button (0) selects a row; other buttons return false so they are not
            // consumed.
            if (button == 0) {
                WarMagazineListWidget.this.m_6987_(this);
                return true;
            }
            return false;
        }

        @Override
        public Component m_142172_() {
            // Uses the same fallback as the drawn name, so narration matches what is shown.
            return (item.name == null || item.name.isBlank())
                    ? Component.m_237110_("screen.totalwar.magazine.item_fallback", item.id)
                    : Component.m_237113_(item.name);
        }
    }
}
