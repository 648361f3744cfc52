/*
 * Shows match summaries as selectable rows, each drawn with a name, a translated state and
 * player-count line, a coloured state badge and a join checkmark. setMatches rebuilds all entries
 * from a list. Each MatchEntry keeps its MatchSummary and draws itself in m_6311_, asking the
 * enclosing widget whether it is the selected entry. State keys go through kindOfKey twice, once
 * for the badge label and once for its colour, so the two always agree. A left click on a row
 * passes that entry to m_6987_.
 */
package org.jaltavex.TotalWar.client.screen;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jaltavex.TotalWar.net.data.MatchSummary;

public class WarMatchListWidget extends ObjectSelectionList<WarMatchListWidget.MatchEntry> {

    private static final int BORDER = 0xFF26303A;       // темная рамка
    private static final int ROW_BG = 0x660B0F14;        // базовый фон строки
    private static final int ROW_HOVER = 0x7714212E;     // фон на hover
    private static final int ROW_SELECTED = 0xAA0E3A55;  // фон выбранной строки
    private static final int ACCENT = 0xFF2EA8FF;        // акцент

    private final int leftX;

    /**
     * leftX is kept for m_5747_, and f_93393_ and f_93392_ are set to leftX and leftX + width.
     * With leftX 20 and width 300, the scrollbar from m_5756_ lands at 320 - 6 = 314.
     */
    public WarMatchListWidget(Minecraft minecraft, int width, int height, int top, int bottom, int entryHeight, int leftX) {
        super(minecraft, width, height, top, bottom, entryHeight);
        this.leftX = leftX;
        this.f_93393_ = leftX;
        this.f_93392_ = leftX + width;

        this.m_93488_(false);
        this.m_93496_(false);
        this.m_93473_(false, 0);
    }

    public void setMatches(List<MatchSummary> matches) {
        // Clearing runs before the null check, so passing null leaves the list empty rather than
        // keeping the old rows.
        this.m_93516_(); // clear

        if (matches == null) return;
        for (MatchSummary s : matches) {
            this.m_7085_(new MatchEntry(s));
        }
    }

    /** Позиция полосы прокрутки */
    @Override protected int m_5756_() { return this.f_93392_ - 6; }

    /** Ширина строки */
    @Override
    public int m_5759_() {
        return this.f_93388_ - 14; // margin
    }

    /** X для элементов внутри строки */
    @Override
    public int m_5747_() {
        return this.leftX + 8;
    }

    @Override
    public void m_142291_(NarrationElementOutput narrationElementOutput) {
        narrationElementOutput.m_169146_(NarratedElementType.TITLE, Component.m_237115_("narration.totalwar.match_list"));
    }

    /* ----------------- state kinds ----------------- */

    private enum StateKind { WAIT, START, LIVE, END, UNKNOWN }

    /**
     * Classifies by suffix after trimming and lowercasing with Locale.ROOT, so "
     * match_state.totalwar.RUNNING " gives LIVE. The suffixes ending, resetting and closed all
     * fold into END, and null or any other suffix gives UNKNOWN.
     */
    private static StateKind kindOfKey(String stateKey) {
        if (stateKey == null) return StateKind.UNKNOWN;
        String s = stateKey.trim().toLowerCase(Locale.ROOT);
        if (s.endsWith(".waiting"))   return StateKind.WAIT;
        if (s.endsWith(".countdown")) return StateKind.START;
        if (s.endsWith(".running"))   return StateKind.LIVE;
        if (s.endsWith(".ending"))    return StateKind.END;
        if (s.endsWith(".resetting")) return StateKind.END;
        if (s.endsWith(".closed"))     return StateKind.END;
        return StateKind.UNKNOWN;
    }

    // ключ состояния -> переводимый текст (пустой ключ -> "unknown")
    private static Component prettyState(String stateKey) {
        // Unlike kindOfKey, the key is used untrimmed as the translation key, while a
        // whitespace-only key counts as blank and gets the unknown text.
        return (stateKey == null || stateKey.isBlank())
                ? Component.m_237115_("match_state.totalwar.unknown")
                : Component.m_237115_(stateKey);
    }

    /**
     * badgeBg switches on the same kindOfKey result, so a key that lands in UNKNOWN gets the
     * unknown badge text and the 0xAA1B2330 fill together.
     */
    private static Component badgeText(String stateKey) {
        return switch (kindOfKey(stateKey)) {
            case WAIT  -> Component.m_237115_("match_state.totalwar.badge.wait");
            case START -> Component.m_237115_("match_state.totalwar.badge.start");
            case LIVE  -> Component.m_237115_("match_state.totalwar.badge.live");
            case END   -> Component.m_237115_("match_state.totalwar.badge.end");
            default    -> Component.m_237115_("match_state.totalwar.badge.unknown");
        };
    }

    private static int badgeBg(String stateKey) {
        return switch (kindOfKey(stateKey)) {
            case WAIT  -> 0xAA1E3A2A;
            case START -> 0xAA3A2E1E;
            case LIVE  -> 0xAA3A1E1E;
            case END   -> 0xAA2A2A2A;
            default    -> 0xAA1B2330;
        };
    }

    /* ----------------- entry ----------------- */

    public class MatchEntry extends ObjectSelectionList.Entry<MatchEntry> {
        private final MatchSummary match;

        public MatchEntry(MatchSummary match) {
            this.match = match;
        }

        public MatchSummary getMatchData() { return this.match; }

        @Override
        public void m_6311_(GuiGraphics g, int index, int y, int x, int entryWidth, int entryHeight,
                            int mouseX, int mouseY, boolean hovered, float partialTicks) {

            // Selection is by identity with the entry m_93511_() returns, so a different
            // MatchEntry holding the same MatchSummary does not count as selected.
            boolean selected = (WarMatchListWidget.this.m_93511_() == this);

            // Фон строки
            int bg = selected ? ROW_SELECTED : (hovered ? ROW_HOVER : ROW_BG);
            int h = entryHeight - 6; // оставим прозрачный отступ вниз
            // Background, frame and highlight all use h rather than entryHeight, so the 6-pixel
            // gap below stays clear; with entryHeight 36 the row box is 30 tall.
            g.m_280509_(x, y, x + entryWidth, y + h, bg);
            // тонкая рамка
            g.m_280637_(x, y, entryWidth, h, BORDER);
            // внутренний «хайлайт» сверху
            g.m_280509_(x + 1, y + 1, x + entryWidth - 1, y + 2, 0x22FFFFFF);
            // выбранная — левая акцентная полоса
            if (selected) {
                // Drawn after the frame, so the 4-pixel accent covers the frame's left edge.
                g.m_280509_(x, y, x + 4, y + h, ACCENT);
            }

            // Имя
            g.m_280056_(Minecraft.m_91087_().f_91062_, this.match.name, x + 10, y + 6, 0xFFE6EEF7, false);

            Component stateText = WarMatchListWidget.prettyState(match.state);
            Component info = Component.m_237110_("widget.totalwar.match_list.info",
                    stateText, this.match.playerCount, this.match.maxPlayers);
            g.m_280614_(Minecraft.m_91087_().f_91062_, info, x + 10, y + 18, 0xFF93A4B5, false);

            // ---------- STATE BADGE (справа) ----------
            String badgeLabel = WarMatchListWidget.badgeText(this.match.state).getString();
            // Badge size follows the translated label: a 20-pixel-wide label gives badgeW 32, and
            // bx = x + entryWidth - 44 keeps a 12-pixel margin from the row's right edge.
            int textW = Minecraft.m_91087_().f_91062_.m_92895_(badgeLabel);
            int padX = 6;
            int badgeW = textW + padX * 2;
            int badgeH = 12;
            int bx = x + entryWidth - badgeW - 12;
            // The badge spans y + 7 to y + 19, level with the name line drawn at y + 6.
            int by = y + 7;

            g.m_280509_(bx, by, bx + badgeW, by + badgeH, WarMatchListWidget.badgeBg(this.match.state));
            g.m_280637_(bx, by, badgeW, badgeH, BORDER);
            g.m_280509_(bx + 1, by + 1, bx + badgeW - 1, by + 2, 0x22FFFFFF); // мягкий хайлайт
            g.m_280056_(Minecraft.m_91087_().f_91062_, badgeLabel, bx + padX, by + 2, 0xFFFFFFFF, false);

            // ---------- "Можно войти" (✔) ----------
            if (this.match.canJoin) {
                // The checkmark sits at y + 21, just below the badge's bottom edge at y + 19, and
                // 14 pixels in from the right edge.
                g.m_280614_(Minecraft.m_91087_().f_91062_, Component.m_237115_("ui.totalwar.checkmark"),
                        x + entryWidth - 14, y + 21, 0xFF55FF55, false);
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only button 0, the left button, selects; other buttons return false, so this entry
            // does not consume the event.
            if (button == 0) {
                WarMatchListWidget.this.m_6987_(this); // select on click
                return true;
            }
            return false;
        }

        @Override
        public Component m_142172_() {
            // Narration uses the raw name as literal text, not as a translation key.
            return Component.m_237113_(this.match.name);
        }
    }
}
