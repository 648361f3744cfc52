/*
 * A full-screen picker where the player joins one of two match teams by clicking a panel.
 * Initialisation lays out two TeamPanel widgets side by side. Each gets a label (the given team
 * name or a translated red/blue fallback), colours and a Team constant. On each update call, if
 * WarClientState still holds team-selection data for this same match id, fresh rosters are read
 * from it and pushed into the panels, so names and counts update live. Clicking a panel clears the
 * pending flag, sends a SelectTeamPacket with the match id and team ordinal, and closes the
 * screen.
 */
package org.jaltavex.TotalWar.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jaltavex.TotalWar.client.WarClientState;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.packet.SelectTeamPacket;

public class WarTeamSelectScreen extends Screen {
    private final String matchId;
    private final String matchName;
    private final String teamAName;
    private final String teamBName;
    /**
     * Copied in the constructor, and later replaced by whatever lists WarClientState returns
     * during updates.
     */
    private List<String> teamAPlayers;
    private List<String> teamBPlayers;

    // Modern Military Colors
    private static final int COLOR_A_BG_TOP = 0xEE881100; // Deep Red tint
    private static final int COLOR_A_BG_BOT = 0xEE330000;
    private static final int COLOR_A_ACCENT = 0xFFFF4444; // Red accent

    private static final int COLOR_B_BG_TOP = 0xEE002266; // Deep Blue tint
    private static final int COLOR_B_BG_BOT = 0xEE001133;
    private static final int COLOR_B_ACCENT = 0xFF4488FF; // Blue accent

    public WarTeamSelectScreen(String matchId, String matchName, String teamAName, String teamBName, List<String> teamAPlayers, List<String> teamBPlayers) {
        super(Component.m_237115_("screen.totalwar.team_select"));
        this.matchId = matchId;
        this.matchName = matchName;
        this.teamAName = teamAName;
        this.teamBName = teamBName;
        this.teamAPlayers = teamAPlayers == null ? new ArrayList<>() : new ArrayList<>(teamAPlayers);
        this.teamBPlayers = teamBPlayers == null ? new ArrayList<>() : new ArrayList<>(teamBPlayers);
    }

    @Override
    protected void m_7856_() {
        int panelWidth = 160;
        // Height follows the screen, leaving 60 pixels above for the headers and 30 below, where
        // the hover join bar is drawn.
        int panelHeight = this.f_96544_ - 90;
        int gap = 80;
        int totalW = (panelWidth * 2) + gap;
        // Centres both panels and the gap between them: on a 480-wide screen totalW is 400, so
        // panel A starts at 40 and panel B at 40+160+80 = 280, leaving the VS label at 240 inside
        // the gap.
        int startX = (this.f_96543_ - totalW) / 2;
        int startY = 60; 

        Component teamALabel = (teamAName != null && !teamAName.isBlank()) 
                ? Component.m_237113_(teamAName) 
                : Component.m_237115_("team.totalwar.red");

        TeamPanel panelA = new TeamPanel(startX, startY, panelWidth, panelHeight, teamALabel, teamAPlayers, COLOR_A_BG_TOP, COLOR_A_BG_BOT, COLOR_A_ACCENT, Team.A);

        Component teamBLabel = (teamBName != null && !teamBName.isBlank()) 
                ? Component.m_237113_(teamBName) 
                : Component.m_237115_("team.totalwar.blue");
        TeamPanel panelB = new TeamPanel(startX + panelWidth + gap, startY, panelWidth, panelHeight, teamBLabel, teamBPlayers, COLOR_B_BG_TOP, COLOR_B_BG_BOT, COLOR_B_ACCENT, Team.B);

        this.m_142416_(panelA);
        this.m_142416_(panelB);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Live update from client state
        if (WarClientState.getTeamSelectMatchId() != null && WarClientState.getTeamSelectMatchId().equals(matchId)) {
            List<String> freshA = WarClientState.getTeamSelectAPlayers();
            List<String> freshB = WarClientState.getTeamSelectBPlayers();
            
            this.teamAPlayers = freshA != null ? freshA : new ArrayList<>();
            this.teamBPlayers = freshB != null ? freshB : new ArrayList<>();

            // Update widgets
            for (GuiEventListener child : this.m_6702_()) {
                if (child instanceof TeamPanel panel) {
                    if (panel.team == Team.A) {
                        panel.updatePlayers(teamAPlayers);
                    } else if (panel.team == Team.B) {
                        panel.updatePlayers(teamBPlayers);
                    }
                }
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        
        // Header
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0xCC000000, 0xFF101010); // Dark tint
        
        graphics.m_280653_(this.f_96547_, Component.m_237110_("screen.totalwar.operation", matchName.toUpperCase()), this.f_96543_ / 2, 20, 0xFFFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("screen.totalwar.team_select.choose_side"), this.f_96543_ / 2, 35, 0xFFAAAAAA);

        // VS Label
        renderVsLabel(graphics);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    
    private void renderVsLabel(GuiGraphics graphics) {
        int cx = this.f_96543_ / 2;
        // Sits 10 pixels below the vertical centre, in the gap between the two panels.
        int cy = this.f_96544_ / 2 + 10;
        float time = (System.currentTimeMillis() % 1500) / 1500f;
        // The scale swings between 1.4 and 1.6 over a 1.5-second wall-clock cycle.
        float scale = 1.5f + 0.1f * Mth.m_14031_(time * 3.1415927f * 2); // Gentle breathing scale
        
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(cx, cy, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1.0f);
        
        // Draw VS with shadow
        Component vs = Component.m_237115_("screen.totalwar.vs");
        graphics.m_280653_(this.f_96547_, vs, 1, 1, 0xFF333300); // Shadow
        graphics.m_280653_(this.f_96547_, vs, 0, 0, 0xFFFFD700); // Gold
        
        graphics.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) return true; // Disable ESC
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * A clickable panel for one team; it is an inner class so it can use the screen's font and
     * matchId.
     */
    private class TeamPanel extends AbstractWidget {
        private final int colorTop;
        private final int colorBot;
        private final int accentColor;
        public final Team team;
        private List<String> players;

        TeamPanel(int x, int y, int width, int height, Component label, List<String> players, int colorTop, int colorBot, int accentColor, Team team) {
            super(x, y, width, height, label);
            this.colorTop = colorTop;
            this.colorBot = colorBot;
            this.accentColor = accentColor;
            this.team = team;
            // Stores the list without copying it, so the panel shares the screen's roster list
            // until updatePlayers swaps in a new one.
            this.players = players;
        }

        public void updatePlayers(List<String> newPlayers) {
            this.players = newPlayers;
        }

        /**
         * The team is sent as its ordinal position in Team. Closing the screen right after sending
         * means the choice is sent once per click and can't be changed on this screen.
         */
        @Override
        public void m_5716_(double mouseX, double mouseY) {
            WarClientState.setTeamSelectPending(false);
            WarNetwork.sendToServer(new SelectTeamPacket(WarTeamSelectScreen.this.matchId, team.ordinal()));
            WarTeamSelectScreen.this.m_7379_();
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            boolean hovered = this.m_198029_();
            
            // Background
            graphics.m_280024_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, colorTop, colorBot);
            
            // Border
            int borderColor = hovered ? 0xFFFFFFFF : (accentColor & 0x77FFFFFF);
            graphics.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, borderColor);
            
            // Hover highlight (subtle)
            if (hovered) {
                RenderSystem.enableBlend();
                graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, 0x15FFFFFF);
                RenderSystem.disableBlend();
            }

            // Team Header
            int headerH = 25;
            graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + headerH, 0x55000000);
            graphics.m_280656_(this.m_252754_(), this.m_252754_() + this.f_93618_, this.m_252907_() + headerH, accentColor);

            // Header Text
            graphics.m_280653_(f_96547_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + 8, accentColor);

            // Player Count
            String count = String.valueOf(players.size());
            graphics.m_280056_(f_96547_, count, this.m_252754_() + this.f_93618_ - 15, this.m_252907_() + 8, 0xFFAAAAAA, false);

            // Player List
            int listY = this.m_252907_() + headerH + 10;
            int lineHeight = 14;
            // Counts the rows that fit between the header and a 30-pixel footer: a height of 270
            // gives (270-25-30)/14 = 15 rows.
            int maxLines = (this.f_93619_ - headerH - 30) / lineHeight;

            for (int i = 0; i < Math.min(players.size(), maxLines); i++) {
                String pName = players.get(i);
                int py = listY + i * lineHeight;
                
                // Icon/Bullet
                graphics.m_280509_(this.m_252754_() + 8, py + 3, this.m_252754_() + 12, py + 7, accentColor);
                
                // Name
                graphics.m_280056_(f_96547_, pName, this.m_252754_() + 18, py, 0xFFDDDDDD, false);
            }
            
            // Extra players beyond maxLines are not listed; one ellipsis near the bottom shows
            // that the list continues.
            if (players.size() > maxLines) {
                graphics.m_280653_(f_96547_, Component.m_237115_("screen.totalwar.ellipsis"), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + this.f_93619_ - 25, 0xFF888888);
            }
            
            // Join Button (bottom) - simulated
            if (hovered) {
                int btnH = 18;
                // Drawn 4 pixels below the panel, outside the widget's own area, and only while
                // the panel is hovered.
                int btnY = this.m_252907_() + this.f_93619_ + 4;
                graphics.m_280509_(this.m_252754_(), btnY, this.m_252754_() + this.f_93618_, btnY + btnH, accentColor);
                graphics.m_280653_(f_96547_, Component.m_237115_("screen.totalwar.team_select.join"), this.m_252754_() + this.f_93618_ / 2, btnY + 5, 0xFF101010);
            }
        }

        @Override
        protected void m_168797_(NarrationElementOutput narrationElementOutput) {
            narrationElementOutput.m_169146_(NarratedElementType.TITLE, this.m_6035_());
        }
    }
}
