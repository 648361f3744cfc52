/*
 * Builds the match lobby. A selectable match list on the left is filled from WarClientState when
 * the screen is initialised. A details panel on the right shows the selected match, and a bottom
 * row holds Back, Create, Quick join and Join buttons. m_7856_ and m_88315_ each compute the same
 * layout from the screen size, so a margin changed in one must change in the other. Join and Quick
 * join send packets to the server, Create opens WarCreateMatchScreen with this screen as its
 * parent, and Back closes. The details panel reads the selection on every frame through
 * getSelectedMatch, so it follows list clicks without holding its own copy.
 */
package org.jaltavex.TotalWar.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jaltavex.TotalWar.client.WarClientState;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.MatchSummary;
import org.jaltavex.TotalWar.net.packet.JoinMatchPacket;
import org.jaltavex.TotalWar.net.packet.QuickJoinPacket;

public class WarLobbyScreen extends Screen {
    /**
     * Stays null until m_7856_ runs; getSelectedMatch checks for that before reading it.
     */
    private WarMatchListWidget matchList;

    /**
     * Colours are packed as 0xAARRGGBB, so the top byte is the alpha.
     */
    private static final int OVERLAY = 0xB0090C10;

    private static final int PANEL_BG = 0xAA0B0F14;
    private static final int BORDER = 0xFF26303A;
    private static final int ACCENT = 0xFF2EA8FF;

    private static final int TEXT_MAIN = 0xFFE6EEF7;
    private static final int TEXT_DIM = 0xFF93A4B5;

    public WarLobbyScreen() {
        super(Component.m_237115_("screen.totalwar.lobby"));
    }

    @Override
    protected void m_7856_() {
        int leftX = 20;
        int top = 44;

        int bottomMargin = 60;
        int bottom = this.f_96544_ - bottomMargin;

        // The left panel takes 38% of the width but never less than 260 px. Width 854 gives (int)
        // 324.52 = 324, while width 480 gives 182 and is raised to 260.
        int leftPanelWidth = Math.max(260, (int) (this.f_96543_ * 0.38f));

        // List
        matchList = new WarMatchListWidget(
                this.f_96541_,
                leftPanelWidth,
                this.f_96544_,
                top + 28,
                bottom,
                36,
                leftX
        );
        // Rows come from WarClientState at the time the screen is initialised.
        matchList.setMatches(WarClientState.getMatches());
        this.m_142416_(matchList);

        // 160 wide, narrowed on a small screen so all three stay right of Back: 180 is Back's 20 +
        // 110, the three 10 px gaps and the 20 px right margin. At width 480 each is 100.
        int bw = Math.min(160, (this.f_96543_ - 180) / 3);
        int bh = 26;
        int gap = 10;
        // The buttons are 26 tall at height - 38, so they end 12 px above the bottom edge. The
        // lower rule drawn at height - 48 sits 10 px above them.
        int by = this.f_96544_ - 38;

        // Back
        this.m_142416_(new WarPanelButton(
                20, by, 110, bh,
                Component.m_237115_("button.totalwar.back_with_arrow"),
                b -> m_7379_(),
                0xFF22303B, 0xFF2A3A46, 0xFF39505F,
                TEXT_MAIN
        ));

        // Buttons are placed right to left: Create sits against the 20 px right margin, and each
        // later button moves left by bw + gap. At width 854 that puts Create at x 674, Quick join
        // at 504 and Join at 334.
        int rightX = this.f_96543_ - 20 - bw;

        // Create
        this.m_142416_(new WarPanelButton(
                rightX, by, bw, bh,
                Component.m_237115_("button.totalwar.create_match"),
                b -> Minecraft.m_91087_().m_91152_(new WarCreateMatchScreen(this)),
                0xFF0F3A33, 0xFF133545, 0xFF1C6B5B,
                TEXT_MAIN
        ));

        rightX -= (bw + gap);
        // Quick join
        this.m_142416_(new WarPanelButton(
                rightX, by, bw, bh,
                Component.m_237115_("button.totalwar.quick_battle"),
                b -> WarNetwork.sendToServer(new QuickJoinPacket()),
                0xFF3A2A12, 0xFF4E3516, 0xFF6B4A1F,
                TEXT_MAIN
        ));

        rightX -= (bw + gap);
        // Join
        this.m_142416_(new WarPanelButton(
                rightX, by, bw, bh,
                Component.m_237115_("button.totalwar.join_match"),
                b -> {
                    // Join sends nothing if no row is selected or if the match's canJoin flag is
                    // false, and it shows no message in either case.
                    var selected = getSelectedMatch();
                    if (selected != null && selected.canJoin) {
                        WarNetwork.sendToServer(new JoinMatchPacket(selected.id));
                    }
                },
                0xFF163A24, 0xFF1F4E31, 0xFF2A6B43,
                TEXT_MAIN
        ));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The drawing order sets the layering: overlay first, then the panel frames, then the
        // widgets through super, then the details panel on top of everything.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, OVERLAY);

        int leftX = 20;
        int top = 44;
        int bottom = this.f_96544_ - 60;

        // This must match the calculation in m_7856_, or the panel frame will not line up with the
        // list.
        int leftPanelWidth = Math.max(260, (int) (this.f_96543_ * 0.38f));
        int leftRight = leftX + leftPanelWidth;

        int rightX = leftRight + 20;
        // The right panel fills what is left after a 20 px gap on each side. At width 854,
        // leftRight is 344, so rightX is 364 and rightW is 470.
        int rightW = this.f_96543_ - rightX - 20;

        drawTopBar(graphics);

        drawPanel(graphics, leftX, top, leftPanelWidth, bottom - top);
        drawPanel(graphics, rightX, top, rightW, bottom - top);

        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.totalwar.lobby.operations"), leftX + 10, top + 8, TEXT_DIM, false);
        // A 1 px rule 22 px below the panel top separates the heading from the list, which starts
        // at top + 28.
        graphics.m_280509_(leftX + 10, top + 22, leftRight - 10, top + 23, BORDER);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        renderDetailsPanel(graphics, rightX, top, rightW, bottom - top);
    }

    private void drawTopBar(GuiGraphics graphics) {
        var title = Component.m_237115_("screen.totalwar.brand");
        graphics.m_280614_(this.f_96547_, title, 20, 16, ACCENT, false);

        // The subtitle starts 10 px after the measured width of the brand title, so it follows the
        // title whatever the title's translated length.
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.totalwar.lobby.subtitle"), 20 + this.f_96547_.m_92852_(title) + 10, 16, TEXT_DIM, false);

        graphics.m_280509_(0, 36, this.f_96543_, 37, BORDER);
        graphics.m_280509_(0, this.f_96544_ - 48, this.f_96543_, this.f_96544_ - 47, BORDER);
    }

    private void drawPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + h, PANEL_BG);

        graphics.m_280637_(x, y, w, h, BORDER);
        // A translucent white 1 px line along the inner top edge, used the same way on chips and
        // list rows.
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x22FFFFFF);
    }

    private void renderDetailsPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        // This is null when no row is selected or the list has not been built yet, and in that
        // case only a hint is drawn.
        MatchSummary match = getSelectedMatch();

        if (match == null) {
            graphics.m_280653_(this.f_96547_, Component.m_237115_("screen.totalwar.lobby.select_left"), x + w / 2, y + h / 2, TEXT_DIM);
            return;
        }

        int pad = 14;
        int cx = x + pad;
        int cy = y + pad;

        // Title
        graphics.m_280168_().m_85836_();
        // Inside the push/pop the pose is scaled by 1.35, so the coordinates are divided by 1.35
        // to land at cx, cy on screen. For example, cx 378 becomes 280 in scaled space. The pop
        // stops the scaling from reaching later drawing.
        graphics.m_280168_().m_85841_(1.35f, 1.35f, 1.35f);
        graphics.m_280056_(this.f_96547_, match.name, (int) (cx / 1.35f), (int) (cy / 1.35f), TEXT_MAIN, false);
        graphics.m_280168_().m_85849_();
        // The 26 px step makes room for the enlarged title.
        cy += 26;

        // Divider
        graphics.m_280509_(cx, cy, x + w - pad, cy + 1, BORDER);
        cy += 12;

        cy = drawLabeledChip(graphics, cx, cy, w - pad * 2, Component.m_237115_("screen.totalwar.lobby.label.operation"),
                Component.m_237113_(match.id));
        cy += 10;

        // The match state is used as a translation key, and a null state uses the unknown-state
        // key instead.
        Component stateText = (match.state == null) ? Component.m_237115_("match_state.totalwar.unknown") : Component.m_237115_(match.state);
        cy = drawLabeledChip(graphics, cx, cy, w - pad * 2, Component.m_237115_("screen.totalwar.lobby.label.status"), stateText);
        cy += 18;

        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.totalwar.lobby.label.roster"), cx, cy, TEXT_DIM, false);
        cy += 12;

        // bar
        int barH = 10;
        int barW = w - pad * 2;
        // Math.max(1, ...) keeps a maxPlayers of 0 from dividing by zero. With 6 of 16 players on
        // a 442 px bar, pct is 0.375 and filled is 165 px.
        float pct = (float) match.playerCount / Math.max(1, match.maxPlayers);
        int filled = (int) (barW * pct);

        graphics.m_280509_(cx, cy, cx + barW, cy + barH, 0xFF11161C);
        graphics.m_280509_(cx, cy, cx + filled, cy + barH, ACCENT);
        graphics.m_280637_(cx, cy, barW, barH, BORDER);

        String pop = match.playerCount + " / " + match.maxPlayers;
        // The player count is right-aligned to the bar's end, 12 px above it, on the same row as
        // the roster label.
        graphics.m_280056_(this.f_96547_, pop, cx + barW - this.f_96547_.m_92895_(pop), cy - 12, TEXT_MAIN, false);
        cy += 26;

        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.totalwar.lobby.label.intel"), cx, cy, TEXT_DIM, false);
        cy += 12;

        var desc = Component.m_237110_("screen.totalwar.lobby.description", match.name);
        // The description wraps to the same width as the roster bar.
        graphics.m_280554_(this.f_96547_, desc, cx, cy, barW, TEXT_DIM);
    }

    /**
     * Draws a dim label with a boxed value chip after it. The value is shortened to fit, and the
     * method returns the y for the next row, 14 px lower.
     */
    private int drawLabeledChip(GuiGraphics graphics, int x, int y, int maxWidth, Component label, Component value) {
        int labelColor = TEXT_DIM;
        int valueColor = TEXT_MAIN;

        graphics.m_280614_(this.f_96547_, label, x, y, labelColor, false);
        int labelW = this.f_96547_.m_92852_(label);

        int gap = 10;
        int chipX = x + labelW + gap;
        // The chip keeps at least 40 px even when a wide label leaves less room than that.
        int chipMaxW = Math.max(40, maxWidth - labelW - gap);

        String raw = (value == null) ? "" : value.getString();
        // 12 px is held back for the 6 px padding on each side of the text. If the font had to
        // shorten the value, an ellipsis is appended.
        String clipped = this.f_96547_.m_92834_(raw, chipMaxW - 12);
        if (raw != null && !clipped.equals(raw)) {
            clipped = clipped + "\u2026";
        }

        int textW = this.f_96547_.m_92895_(clipped);
        // The chip shrinks to the text plus its padding, but never grows past chipMaxW.
        int chipW = Math.min(chipMaxW, textW + 12);
        int chipH = 12;

        int chipBg = 0xAA11161C;
        // The box starts 2 px above the text y and is 12 tall, so the text sits inside it.
        graphics.m_280509_(chipX, y - 2, chipX + chipW, y - 2 + chipH, chipBg);
        graphics.m_280637_(chipX, y - 2, chipW, chipH, BORDER);
        graphics.m_280509_(chipX + 1, y - 1, chipX + chipW - 1, y, 0x22FFFFFF);

        graphics.m_280056_(this.f_96547_, clipped, chipX + 6, y, valueColor, false);
        return y + 14;
    }

    private MatchSummary getSelectedMatch() {
        if (matchList == null) return null;
        var entry = matchList.m_93511_();
        return entry != null ? entry.getMatchData() : null;
    }

    @Override
    public void m_7379_() {
        // Closing clears the current screen instead of returning to any earlier one, and Back goes
        // through this same path.
        Minecraft.m_91087_().m_91152_(null);
    }
}
