/*
 * Shows a countdown overlay after the player dies in a match, then asks the server to respawn them
 * once the countdown runs out. The constructor turns seconds into a tick budget. Each update call
 * decrements it until zero. After that it sends one respawn command packet, guarded by
 * requestedRespawn, and keeps checking until the local player reports alive. At that point it
 * clears the respawn-pending flag in WarClientState and closes itself. The draw method reads the
 * same ticksRemaining to choose between the pulsing timer with its progress bar and the blinking
 * preparing text, so both views follow the countdown.
 */
package org.jaltavex.TotalWar.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.util.Mth;

import org.jaltavex.TotalWar.client.WarClientState;

public class WarRespawnScreen extends Screen {
    private final String matchId;
    private final String matchName;
    /**
     * Counts down from maxTicks to 0; zero means the countdown is over and the respawn phase has
     * begun.
     */
    private int ticksRemaining;
    private final int maxTicks;
    /**
     * Set after the first respawn packet, so later calls made while waiting for the player to come
     * back alive don't send it again.
     */
    private boolean requestedRespawn;

    // Military Aesthetic Colors
    private static final int COLOR_BG_RED_TINT = 0x66330000; // Red-tinted background overlay
    private static final int COLOR_PANEL_BG = 0xDD0A0A0A;   // Near-black military panel
    private static final int COLOR_TEXT_RED = 0xFFFF4444;   // Vivid red
    private static final int COLOR_TEXT_GOLD = 0xFFFFD700;  // Military gold
    private static final int COLOR_BAR_BG = 0xFF222222;
    private static final int COLOR_BAR_FILL = 0xFFCC8800;

    public WarRespawnScreen(String matchId, String matchName, int seconds) {
        super(Component.m_237115_("screen.totalwar.respawn"));
        this.matchId = matchId;
        this.matchName = matchName;
        // Never below 20 ticks, so zero or negative seconds still give a one-second wait; 5
        // seconds gives 100 ticks.
        this.maxTicks = Math.max(20, seconds * 20);
        this.ticksRemaining = maxTicks;
    }

    @Override
    public void m_86600_() {
        // Returning early during the countdown means the respawn request and the alive check only
        // run once ticksRemaining reaches zero.
        if (ticksRemaining > 0) {
            ticksRemaining--;
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // When the connection handler is null the flag stays false, so the request is tried again
        // on a later call instead of being lost.
        if (!requestedRespawn && mc.m_91403_() != null) {
            requestedRespawn = true;
            mc.m_91403_().m_104955_(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
        }

        // The screen closes only once the player is present and reports alive, so it stays up
        // across the server round trip; the pending flag is cleared first.
        if (mc.f_91074_ != null && mc.f_91074_.m_6084_()) {
            WarClientState.clearRespawnPending();
            mc.m_91152_(null);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dim background with a slight red tint
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, COLOR_BG_RED_TINT, 0xCC000000);
        
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;

        // Layout dimensions
        RenderSystem.enableBlend();
        int panelW = 240;
        int panelH = 70;
        int panelX = cx - panelW / 2;
        int panelY = cy - panelH / 2;

        // Main Panel
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, COLOR_PANEL_BG);
        // Border
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + 1, COLOR_TEXT_RED);
        graphics.m_280509_(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, COLOR_TEXT_RED);
        
        // Page Header
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(cx, panelY + 15, 0);
        graphics.m_280168_().m_85841_(1.5f, 1.5f, 1.5f);
        drawCenteredString(graphics, Component.m_237115_("screen.totalwar.respawn.dead"), 0, 0, COLOR_TEXT_RED);
        graphics.m_280168_().m_85849_();

        // Timer / Progress Section
        int secondsLeft = Math.max(0, (ticksRemaining + 19) / 20);
        if (ticksRemaining > 0) {
            // Pulsing effect for the seconds text
            float time = (System.currentTimeMillis() % 1000) / 1000f;
            // Wall-clock milliseconds map to a 0..1 phase each second, so the text scale swings
            // between 0.95 and 1.05 whatever the tick rate.
            float scale = 1.0f + 0.05f * Mth.m_14031_(time * 3.1415927f * 2);
            
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(cx, panelY + 35, 0);
            graphics.m_280168_().m_85841_(scale, scale, 1.f);
            drawCenteredString(graphics, Component.m_237110_("screen.totalwar.respawn.timer", secondsLeft), 0, 0, COLOR_TEXT_GOLD);
            graphics.m_280168_().m_85849_();

            // Progress Bar (Bottom of panel)
            int barW = 200;
            int barH = 4;
            int barX = cx - barW / 2;
            int barY = panelY + 55;
            
            graphics.m_280509_(barX, barY, barX + barW, barY + barH, COLOR_BAR_BG);
            // The fraction remaining makes the bar shrink from full width: 50 of 100 ticks gives
            // fillW = 100 of the 200 pixels.
            float progress = (float) ticksRemaining / maxTicks;
            int fillW = (int) (barW * progress);
            graphics.m_280509_(barX, barY, barX + fillW, barY + barH, COLOR_BAR_FILL);
        } else {
            // Respawning animation
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(cx, panelY + 35, 0);
            // Switches every 500 ms and draws only on even half-seconds, which makes the text
            // blink.
            if ((System.currentTimeMillis() / 500) % 2 == 0) {
                drawCenteredString(graphics, Component.m_237115_("screen.totalwar.respawn.preparing"), 0, 0, 0xFF55FF55);
            }
            graphics.m_280168_().m_85849_();
        }

        // Match Info at the bottom
        graphics.m_280653_(this.f_96547_, Component.m_237110_("screen.totalwar.operation", matchName.toUpperCase()), cx, panelY + panelH + 10, 0xFFAAAAAA);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Centres the text on x by subtracting half its measured width; callers pass 0,0 after
     * translating the pose, so the translation sets the on-screen position.
     */
    private void drawCenteredString(GuiGraphics graphics, Component text, int x, int y, int color) {
        int width = this.f_96541_.f_91062_.m_92852_(text);
        graphics.m_280614_(this.f_96541_.f_91062_, text, x - width / 2, y, color, false);
    }

    public String getMatchId() {
        return matchId;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
