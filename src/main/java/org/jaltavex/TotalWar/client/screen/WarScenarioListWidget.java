/*
 * A scrollable list of scenario cards for choosing an operation. The selection is tracked both by
 * scenario id and by the list's own selected entry. setScenarios rebuilds the entries, then either
 * auto-selects the first one when no id is set or finds the entry whose id matches. setSelectedId
 * does the same matching for ids set from outside. Each card draws its own background, outline,
 * accent bar and checkmark, because the list's default background and selection drawing are empty
 * overrides. A left click plays a sound, stores the card's id, selects it and passes the id to
 * onSelect.
 */
package org.jaltavex.TotalWar.client.screen;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.jaltavex.TotalWar.net.data.ScenarioSummary;

public class WarScenarioListWidget extends AbstractSelectionList<WarScenarioListWidget.ScenarioEntry> {
    /**
     * Receives the clicked scenario id, or an empty string when that scenario has none; if it is
     * null, card clicks are not handled at all.
     */
    private final Consumer<String> onSelect;
    /**
     * Id of the chosen scenario, compared ignoring case; empty means nothing is chosen yet, which
     * lets setScenarios pick the first entry.
     */
    private String selectedId = "";
    /**
     * Left edge kept from m_93507_; the row content starts 10 pixels to its right.
     */
    private int leftX = 0;

    // Military / Modern Palette
    private static final int COLOR_BG_NORMAL = 0xAA151515;
    private static final int COLOR_BG_HOVER = 0xAA252525;
    private static final int COLOR_BG_SELECTED = 0xCC1E2530;
    private static final int COLOR_OUTLINE_NORMAL = 0xFF333333;
    private static final int COLOR_OUTLINE_HOVER = 0xFF666666;
    private static final int COLOR_OUTLINE_SELECTED = 0xFF4AB3FF;
    private static final int COLOR_BAR_NORMAL = 0xFF444444;
    private static final int COLOR_BAR_HOVER = 0xFFAAAAAA;
    private static final int COLOR_BAR_SELECTED = 0xFF4AB3FF;

    public WarScenarioListWidget(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight, Consumer<String> onSelect) {
        super(minecraft, width, height, y0, y1, itemHeight);
        this.onSelect = onSelect;
        this.m_93488_(false);
        this.m_93496_(false);
        this.m_93473_(false, 0);
    }

    @Override
    public void m_93507_(int x) {
        this.leftX = x;
        // Both edges move together, so the span keeps its f_93388_ size when the widget is
        // repositioned.
        this.f_93393_ = x;
        this.f_93392_ = x + this.f_93388_;
    }

    public void setScenarios(List<ScenarioSummary> scenarios) {
        // Existing entries are cleared first, so a null list leaves the widget empty rather than
        // showing old rows.
        this.m_93516_();
        if (scenarios == null) return;
        
        ScenarioEntry first = null;
        for (ScenarioSummary s : scenarios) {
            ScenarioEntry e = new ScenarioEntry(s);
            this.m_7085_(e);
            if (first == null) first = e;
        }

        // Auto-select first if nothing selected
        if ((selectedId == null || selectedId.isBlank()) && first != null && first.scenario != null && first.scenario.id != null) {
            this.selectedId = first.scenario.id;
            this.m_6987_(first);
        } else {
            syncSelectedEntryToId();
        }
    }

    public void setSelectedId(String id) {
        this.selectedId = (id == null) ? "" : id;
        syncSelectedEntryToId();
    }

    /**
     * A linear scan where the first entry whose id matches (ignoring case) wins, so duplicate ids
     * resolve to the earliest one. A blank id or no match leaves the current selection as it was.
     */
    private void syncSelectedEntryToId() {
        if (selectedId == null || selectedId.isBlank()) {
            return;
        }
        for (ScenarioEntry e : this.m_6702_()) {
            if (e == null || e.scenario == null || e.scenario.id == null) continue;
            if (e.scenario.id.equalsIgnoreCase(selectedId)) {
                this.m_6987_(e);
                return;
            }
        }
    }

    @Override
    protected int m_5756_() {
        // Scrollbar at the very right edge of the widget
        return this.f_93392_ - 6;
    }

    /**
     * Together with the 10-pixel left offset, this centres the rows: a 200-wide widget gives
     * 180-wide rows running from leftX+10 to leftX+190.
     */
    @Override
    public int m_5759_() {
        // Row width leaves room for padding
        return this.f_93388_ - 20; 
    }

    @Override
    public int m_5747_() {
        // Left padding for content
        return this.leftX + 10;
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationElementOutput) {
        // Simple narration
        narrationElementOutput.m_169146_(NarratedElementType.TITLE, Component.m_237115_("narration.totalwar.select_operation"));
    }

    // Disable default rendering methods we don't need
    @Override
    protected void m_240140_(GuiGraphics g, int top, int width, int height, int borderColor, int fillColor) {
        // Handled in entry render
    }

    protected void renderSelection(GuiGraphics g, int top, int width, int height, int color) {
        // Handled in entry render
    }

    @Override
    protected void m_7733_(GuiGraphics guiGraphics) {
        // Do nothing
    }

    /**
     * Inner (non-static) so that it reads the enclosing list's selectedId, current selection and
     * callback; it holds the summary it was built from.
     */
    class ScenarioEntry extends AbstractSelectionList.Entry<ScenarioEntry> {
        private final ScenarioSummary scenario;

        ScenarioEntry(ScenarioSummary scenario) {
            this.scenario = scenario;
        }

        @Override
        public void m_6311_(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Either condition is enough, so a card whose id matches selectedId highlights even if
            // the list's selected entry is another card with the same id.
            boolean selected = WarScenarioListWidget.this.m_93511_() == this ||
                    (scenario.id != null && scenario.id.equalsIgnoreCase(WarScenarioListWidget.this.selectedId));

            int cardX = x;
            // The card is inset 2 pixels at top and bottom inside its row: a 30-pixel row gives a
            // 26-pixel card starting at y+2.
            int cardY = y + 2;
            int cardH = entryHeight - 4;
            int cardW = entryWidth;

            // Card Background
            int bgColor = selected ? COLOR_BG_SELECTED : (hovered ? COLOR_BG_HOVER : COLOR_BG_NORMAL);
            graphics.m_280509_(cardX, cardY, cardX + cardW, cardY + cardH, bgColor);

            // Card Border / Outline
            int outlineColor = selected ? COLOR_OUTLINE_SELECTED : (hovered ? COLOR_OUTLINE_HOVER : COLOR_OUTLINE_NORMAL);
            graphics.m_280637_(cardX, cardY, cardW, cardH, outlineColor);
            
            // Left side color bar (accent)
            int barColor = selected ? COLOR_BAR_SELECTED : (hovered ? COLOR_BAR_HOVER : COLOR_BAR_NORMAL);
            graphics.m_280509_(cardX + 1, cardY + 1, cardX + 4, cardY + cardH - 1, barColor);

            // Text Content
            String title = (scenario.name != null && !scenario.name.isBlank()) ? scenario.name : scenario.id;
            // The 40-pixel margin covers the 12-pixel text offset and the checkmark drawn 15
            // pixels from the right edge; the 1.08 scale is applied after clipping.
            title = clip(title, cardW - 40); // Clip based on available width
            
            // Scale title slightly
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(cardX + 12, cardY + 6, 0);
            graphics.m_280168_().m_85841_(1.08f, 1.08f, 1.08f);
            int titleColor = selected ? 0xFFFFFFFF : 0xFFDDDDDD;
            graphics.m_280056_(Minecraft.m_91087_().f_91062_, title, 0, 0, titleColor, false);
            graphics.m_280168_().m_85849_();

            // Subtitle
            if (scenario.mapName != null && !scenario.mapName.isBlank()) {
                String details = Component.m_237110_("screen.totalwar.scenario.map", scenario.mapName.toUpperCase()).getString();
                details = clip(details, cardW - 28);
                graphics.m_280056_(Minecraft.m_91087_().f_91062_, details, cardX + 12, cardY + 20, 0xFF888888, false);
            }
            
            // Selection Icon
            if (selected) {
                // Checkmark for the selected card
                graphics.m_280056_(Minecraft.m_91087_().f_91062_, "✔", cardX + cardW - 15, cardY + 10, COLOR_OUTLINE_SELECTED, false);
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only the primary button selects; returning false leaves other buttons unhandled.
            if (button != 0) return false;
            if (WarScenarioListWidget.this.onSelect == null) return false;
            
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
            
            WarScenarioListWidget.this.selectedId = scenario.id == null ? "" : scenario.id;
            WarScenarioListWidget.this.m_6987_(this);
            WarScenarioListWidget.this.onSelect.accept(WarScenarioListWidget.this.selectedId);
            return true;
        }
    }

    /**
     * Trims the text to maxPx (at least 10) with the font's width-limited substring, then adds an
     * ellipsis only when something was cut, so the result can run one ellipsis past maxPx.
     */
    private static String clip(String text, int maxPx) {
        if (text == null) return "";
        Font font = Minecraft.m_91087_().f_91062_;
        String clipped = font.m_92834_(text, Math.max(10, maxPx));
        if (!clipped.equals(text)) {
            clipped = clipped + "\u2026";
        }
        return clipped;
    }
}
