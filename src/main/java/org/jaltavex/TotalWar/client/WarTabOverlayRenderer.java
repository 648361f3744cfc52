/*
 * Draws a custom player-list panel in place of the vanilla player list overlay. When
 * WarClientState reports an active match, it shows two team columns with kills and deaths;
 * otherwise it shows a hub list of connected players with pings in up to four columns. Both views
 * follow the same steps. They measure the logos and text, size a centred panel that stays inside
 * the screen with a 20-pixel margin on each side, draw the panel chrome and the logo band, and
 * then draw the rows inside a scissor region. All layout is recomputed every frame. Only the logo
 * pixel sizes persist, in a static cache shared by every instance.
 */
package org.jaltavex.TotalWar.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jaltavex.TotalWar.TotalWarMod;
import org.jaltavex.TotalWar.net.data.TabPlayerStat;

public class WarTabOverlayRenderer {
    private static final ResourceLocation LOGO_STUDIO = new ResourceLocation("totalwar", "textures/gui/jaltavex.png");
    private static final ResourceLocation LOGO_SERVER = new ResourceLocation("totalwar", "textures/gui/totalwar.png");

    // colors and stuff for rendering
    private static final int SHADOW_A = 0x3A000000;
    private static final int BG_TOP = 0xD010172A;
    private static final int BG_BOTTOM = 0xD00B1020;
    private static final int BORDER_DARK = 0xCC0B1222;
    private static final int BORDER_LIGHT = 0x663C4A66;
    private static final int SEP = 0x33000000; // слабые разделители
    private static final int TEXT_MAIN = 0xFFFFFFFF;
    private static final int TEXT_DIM = 0xBBD6E2FF;
    private static final int TEAM_A = 0xFFFF5555; // RED
    private static final int TEAM_B = 0xFF5A78FF; // BLUE
    /**
     * Caches each logo's source pixel size per texture location, so the image is opened only once.
     * A failed load also stores its 128x32 fallback, and later frames reuse that fallback.
     */
    private static final Map<ResourceLocation, LogoSize> LOGO_SIZES = new HashMap<>();

    /**
     * Returns at once for every overlay except the player list. The vanilla list is cancelled only
     * when shouldRenderTab passes, so the vanilla list still draws whenever the custom panel does
     * not.
     */
    @SubscribeEvent
    public void onOverlayPre(RenderGuiOverlayEvent.Pre event) {
        // hook up to the player list overlay event
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_LIST.id())) return;
        Minecraft mc = Minecraft.m_91087_();

        // check if we should even be rendering this
        if (!shouldRenderTab(mc)) return;

        event.setCanceled(true); // cancel rendering the vanilla screen
        // get the actual window size
        int sw = event.getWindow().m_85445_();
        int sh = event.getWindow().m_85446_();

        // let the magic happen ;)
        renderTab(mc, event.getGuiGraphics(), sw, sh);
    }

    /**
     * Guards the renderers: renderHubTab and renderMatchTab read the connection and its player
     * list without checking them again, so both must be non-null before drawing starts. Hiding the
     * GUI suppresses the panel even if the final condition holds.
     */
    private boolean shouldRenderTab(Minecraft mc) {
        if (mc.f_91074_ == null || mc.m_91403_() == null) return false;
        if (mc.f_91066_.f_92062_) return false; // hide tab when F1 hidden
        return mc.f_91066_.f_92099_.m_90857_();
    }

    private void renderTab(Minecraft mc, GuiGraphics g, int sw, int sh) {
        // if we're in a match, show match stats, else hub stats
        if (WarClientState.isTabMatchActive()) {
            renderMatchTab(mc, g, sw, sh);
        } else {
            renderHubTab(mc, g, sw, sh);
        }
    }

    // hub tab is the simple version - just player list with pings
    private void renderHubTab(Minecraft mc, GuiGraphics g, int sw, int sh) {
        Font font = mc.f_91062_;
        List<PlayerInfo> players = new ArrayList<>(mc.m_91403_().m_105142_());
        players.sort(Comparator.comparing(info -> info.m_105312_().getName(), String.CASE_INSENSITIVE_ORDER)); // sort alphabetically

        int padding = 15;
        int columnGap = 14;
        int head = 10;
        int headGap = 6;
        int rowH = 20;
        int panelMaxW = sw - 40;
        int panelMaxH = sh - 40;

        // figure out how big the logos are
        LogoLayout logos = computeLogoLayout(mc, panelMaxW - padding * 2);
        // The logo band is at least 30 pixels high. The extra 20 pixels in titleBlockH hold the
        // player-count line and the separator under it.
        int headerBandH = Math.max(30, logos.height + 10);
        int titleBlockH = headerBandH + 20;

        // Example: sh=240 gives panelMaxH=200; a 50-pixel logo makes headerBandH=60 and
        // titleBlockH=80; usableH=200-30-80=90, so maxRows=90/20=4. At least one row is always
        // allowed.
        int usableH = panelMaxH - padding * 2 - titleBlockH;
        int maxRows = Math.max(1, usableH / rowH);

        // measure longest name and ping text so we know column width
        int maxNameRaw = 0;
        // Ping width is measured on a 999 ms sample, so the ping column is sized for three digits
        // rather than each player's actual value.
        int maxPingRaw = font.m_92852_(Component.m_237110_("screen.totalwar.tab.ping_ms", 999));
        for (PlayerInfo p : players) maxNameRaw = Math.max(maxNameRaw, font.m_92895_(p.m_105312_().getName()));
        // The name column is clamped to 80..200 pixels. Longer names are trimmed later at draw
        // time instead of widening the panel.
        int nameCap = Math.min(200, Math.max(80, maxNameRaw));

        int entryWBase = head + headGap + nameCap + 10 + maxPingRaw;
        // figure out how many columns we can fit
        int maxCols = Math.max(1, Math.min(4, (panelMaxW - padding * 2 + columnGap) / (entryWBase + columnGap)));
        // start with 1 column and add more if needed to fit all players
        int cols = 1;
        while (cols < maxCols && Math.ceil((double) players.size() / cols) > maxRows) cols++;
        // Example: 30 players with maxRows=8 and maxCols=2: cols becomes 2, rows=min(8,15)=8, so
        // indexes 16..29 fall in column 2 and are not drawn. With no players, rows is 0, but the
        // draw loop never runs, so i / rows is never evaluated.
        int rows = Math.min(maxRows, (int) Math.ceil((double) players.size() / cols));

        int contentWBase = cols * entryWBase + (cols - 1) * columnGap;
        // use the bigger of (column width) or (logo width) for panel width
        int minPanelW = logos.width + padding * 2;
        // The panel is as wide as the larger of the entries and the logo row, plus padding, then
        // capped at panelMaxW. Example: entries 286 and minPanelW 230 give 316.
        int panelW = Math.min(panelMaxW, Math.max(Math.max(contentWBase, minPanelW) + padding * 2, minPanelW));
        // Entry width is recomputed from the final panel width. Extra room from a wide logo row is
        // spread across the columns, and a capped panel shrinks the entries.
        int entryW = (panelW - padding * 2 - (cols - 1) * columnGap) / cols;

        int contentH = titleBlockH + rows * rowH;
        int panelH = Math.min(panelMaxH, padding * 2 + contentH);
        int x = (sw - panelW) / 2;
        // Centred on screen, but never closer than 10 pixels to the top.
        int y = Math.max(10, (sh - panelH) / 2);

        drawPanel(g, x, y, panelW, panelH);

        int headerY = y + padding;
        // draw the logos at the top
        renderHeaderBand(mc, g, x + padding, headerY, panelW - padding * 2, logos);

        // draw the player count below logos
        int listTopY = headerY + headerBandH;
        Component header = Component.m_237110_("screen.totalwar.tab.players_count", players.size());
        drawScaledCentered(g, font, header, 1.0f, x + panelW / 2, listTopY + 4, TEXT_MAIN, true);
        g.m_280509_(x + padding, listTopY + 3 + font.f_92710_ + 6, x + panelW - padding, listTopY + 3 + font.f_92710_ + 7, SEP);

        // Rows start 10 pixels below the count text, just under the one-pixel separator drawn at
        // text height plus 6.
        int listY = listTopY + 3 + font.f_92710_ + 10;
        // use scissor so column content doesn't bleed outside
        enableScissor(g, x + padding, listY, x + panelW - padding, y + panelH - padding);
        for (int i = 0; i < players.size(); i++) {
            // Column-major layout with a stride of rows. Any index that lands outside cols x rows
            // is skipped rather than wrapped.
            int col = i / rows;
            int row = i % rows;
            if (col >= cols || row >= rows) continue;
            PlayerInfo playerInfo = players.get(i);
            int colX = x + padding + col * (entryW + columnGap);
            int rowY = listY + row * rowH;
            // The local player is matched by profile id, which is unaffected by two entries
            // sharing a display name.
            boolean isSelf = mc.f_91074_ != null && playerInfo.m_105312_().getId().equals(mc.f_91074_.m_20148_());
            // Stripe colour follows the row within a column, so each column restarts with the
            // darker stripe.
            int bg = (row % 2 == 0) ? 0x12000000 : 0x1EFFFFFF; // чередующиеся полупрозрачные полосы, rows easier to read
            if (isSelf) bg = 0x2A6EE7FF; // light cyan highlight for self
            g.m_280509_(colX - 3, rowY - 1, colX + entryW + 3, rowY + rowH - 1, bg);
            blitFace(g, safeSkin(playerInfo), colX, rowY + (rowH - 10) / 2 + 1, head);
            int textY = rowY + (rowH - font.f_92710_) / 2;
            int nameColor = isSelf ? 0xFF081019 : TEXT_MAIN;
            // draw ping first on right, then name on left
            int ping = playerInfo.m_105330_();
            Component pingText = Component.m_237110_("screen.totalwar.tab.ping_ms", ping);
            int pingColor = isSelf ? 0xFF081019 : pingColor(ping);
            // Ping is right-aligned to the entry's right edge. The name then gets only the space
            // left of the ping.
            int pingX = colX + entryW - font.m_92852_(pingText);
            g.m_280614_(font, pingText, pingX, textY, pingColor, true); // с тенью
            // draw name, truncated so it doesn't overlap ping
            int nameX = colX + head + headGap;
            int availableNameW = (pingX - nameX) - 4;
            // When the ping leaves no room, only the name is skipped; the row background, face and
            // ping are already drawn.
            if (availableNameW <= 0) continue;
            String name = playerInfo.m_105312_().getName();
            String trimmed = font.m_92834_(name, availableNameW);
            g.m_280056_(font, trimmed, nameX, textY, nameColor, true); // обычная тень Minecraft
        }
        disableScissor(g);

    }

    /**
     * Only stat entries with team code A or B (in any case) are shown; other codes are dropped.
     * Each team is sorted by kills, highest first, and List.sort is stable, so ties keep the order
     * received from WarClientState.
     */
    private void renderMatchTab(Minecraft mc, GuiGraphics g, int sw, int sh) {
        Font font = mc.f_91062_;

        // split players into team A and team B
        List<TabPlayerStat> all = WarClientState.getTabPlayers();
        List<TabPlayerStat> teamA = new ArrayList<>();
        List<TabPlayerStat> teamB = new ArrayList<>();
        for (TabPlayerStat s : all) {
            if ("A".equalsIgnoreCase(s.getTeamCode())) teamA.add(s);
            else if ("B".equalsIgnoreCase(s.getTeamCode())) teamB.add(s);
        }
        // sort by kills, highest first
        teamA.sort(Comparator.comparingInt(TabPlayerStat::getKills).reversed());
        teamB.sort(Comparator.comparingInt(TabPlayerStat::getKills).reversed());

        int padding = 15;
        int rowH = 20;
        int head = 10;
        int headGap = 6;
        int panelMaxW = sw - 40;
        int panelMaxH = sh - 40;

        // logos at top of the panel
        LogoLayout logos = computeLogoLayout(mc, panelMaxW - padding * 2);
        int headerBandH = Math.max(30, logos.height + 10);
        int topBlockH = headerBandH + 22;
        // The 18 that contentH adds below is reserved here too, so capped rows stay in the panel.
        int usableH = panelMaxH - padding * 2 - topBlockH - 18;
        // reserve room for team headers and column headers before rows
        int maxRows = Math.max(1, usableH / rowH);
        // Both columns share one row count: the larger team size, capped by maxRows. The shorter
        // team leaves blank space below its last row.
        int rows = Math.min(maxRows, Math.max(teamA.size(), teamB.size()));

        Component killsLabel = Component.m_237115_("screen.totalwar.tab.kills_short");
        Component deathsLabel = Component.m_237115_("screen.totalwar.tab.deaths_short");
        // Stat columns are as wide as the wider of the short label and the widest number across
        // both teams, so the numbers line up between the two columns.
        int killsW = Math.max(font.m_92852_(killsLabel), Math.max(maxNumberWidth(font, teamA, true), maxNumberWidth(font, teamB, true)));
        int deathsW = Math.max(font.m_92852_(deathsLabel), Math.max(maxNumberWidth(font, teamA, false), maxNumberWidth(font, teamB, false)));

        int columnGap = 20;
        int statGap = 8;
        int maxNameRaw = 0;
        // find the longest name for column width
        for (TabPlayerStat s : all) maxNameRaw = Math.max(maxNameRaw, font.m_92895_(s.getName()));
        int nameCap = Math.min(200, Math.max(80, maxNameRaw));
        // Both columns use the same base width built from the longest name of all players, so the
        // two team columns stay equal.
        int colWBase = head + headGap + nameCap + statGap + killsW + statGap + deathsW;
        int contentWBase = colWBase * 2 + columnGap;
        int minPanelW = logos.width + padding * 2;
        int panelW = Math.min(panelMaxW, Math.max(Math.max(contentWBase, minPanelW) + padding * 2, minPanelW));
        // Each team gets half of what remains after the padding and the centre gap. An odd
        // remainder is lost to integer division.
        int colW = (panelW - padding * 2 - columnGap) / 2;

        int contentH = topBlockH + rows * rowH + 18;
        int panelH = Math.min(panelMaxH, padding * 2 + contentH);
        int x = (sw - panelW) / 2;
        int y = Math.max(10, (sh - panelH) / 2);

        drawPanel(g, x, y, panelW, panelH);

        int headerY = y + padding;
        renderHeaderBand(mc, g, x + padding, headerY, panelW - padding * 2, logos);

        int columnsTopY = headerY + headerBandH + 10;
        int colAX = x + padding;
        int colBX = colAX + colW + columnGap;

        // draw divider
        g.m_280509_(colAX + colW + columnGap / 2, columnsTopY, colAX + colW + columnGap / 2 + 1, y + panelH - padding, SEP);

        // draw team A column
        renderTeamColumn(mc, g, font, colAX, columnsTopY, colW, teamA, safeTeamName(WarClientState.getTabTeamAName(), Component.m_237115_("team.totalwar.red")), TEAM_A, killsW, deathsW, statGap, head, headGap, rows, rowH);
        // draw team B column
        renderTeamColumn(mc, g, font, colBX, columnsTopY, colW, teamB, safeTeamName(WarClientState.getTabTeamBName(), Component.m_237115_("team.totalwar.blue")), TEAM_B, killsW, deathsW, statGap, head, headGap, rows, rowH);
    }

    /**
     * Draws one team column: a tinted title bar, the header labels, a separator, then up to
     * rowsLimit rows clipped to that height. Kills and deaths are right-aligned in fixed-width
     * slots measured by the caller.
     */
    private void renderTeamColumn(Minecraft mc, GuiGraphics g, Font font, int x, int y, int w, List<TabPlayerStat> players, Component teamName, int teamColor, int killsW, int deathsW, int statGap, int head, int headGap, int rowsLimit, int rowH) {
        int barH = 18;
        // team name bar at the top of the column
        g.m_280509_(x, y, x + w, y + barH, (teamColor & 0x00FFFFFF) | 0x66000000);
        g.m_280509_(x, y + barH - 1, x + w, y + barH, (teamColor & 0x00FFFFFF) | 0xAA000000);
        drawScaledCentered(g, font, teamName, 1.1f, x + w / 2, y + 5, teamColor, true);

        int headerY = y + barH + 6;
        // header labels for player, kills, deaths
        g.m_280614_(font, Component.m_237115_("screen.totalwar.tab.player"), x, headerY, TEXT_DIM, true); // with shadow
        int deathsX = x + w - deathsW;
        // Deaths occupy the rightmost slot; kills sit statGap pixels to its left. Both positions
        // are fixed for the whole column.
        int killsX = deathsX - statGap - killsW;
        Component killsHeader = Component.m_237115_("screen.totalwar.tab.kills_short");
        Component deathsHeader = Component.m_237115_("screen.totalwar.tab.deaths_short");
        // Headers are right-aligned inside their slots. Math.max keeps a label that is wider than
        // the slot from shifting left of the slot start.
        g.m_280614_(font, killsHeader, killsX + Math.max(0, killsW - font.m_92852_(killsHeader)), headerY, TEXT_DIM, true); // с тенью
        g.m_280614_(font, deathsHeader, deathsX + Math.max(0, deathsW - font.m_92852_(deathsHeader)), headerY, TEXT_DIM, true); // с тенью
        g.m_280509_(x, headerY + font.f_92710_ + 3, x + w, headerY + font.f_92710_ + 4, SEP);

        int listY = headerY + font.f_92710_ + 8;
        // scissor clips the column content so rows don't bleed into next column
        enableScissor(g, x, listY, x + w, listY + rowsLimit * rowH);
        for (int i = 0; i < Math.min(players.size(), rowsLimit); i++) {
            TabPlayerStat stat = players.get(i);
            int rowY = listY + i * rowH;
            // Here the local player is found by a case-insensitive name match against the local
            // player's display text, not by id.
            boolean isSelf = mc.f_91074_ != null && stat.getName().equalsIgnoreCase(mc.f_91074_.m_7755_().getString());
            int bg = (i % 2 == 0) ? 0x12000000 : 0x1EFFFFFF; // чередующиеся полупрозрачные полосы, rows easier to read
            if (isSelf) bg = 0x2A6EE7FF; // light cyan highlight for self
            g.m_280509_(x - 3, rowY - 1, x + w + 3, rowY + rowH - 1, bg);
            // Only the local player's row uses a real skin lookup. Others get a default skin
            // chosen from a name-based UUID, so the same name always maps to the same default skin
            // across frames. getBytes uses the platform charset.
            ResourceLocation skin = mc.f_91074_ != null && isSelf ? safeSkin(mc.m_91403_().m_104949_(mc.f_91074_.m_20148_())) : DefaultPlayerSkin.m_118627_(UUID.nameUUIDFromBytes(stat.getName().getBytes()));
            blitFace(g, skin, x, rowY + (rowH - 10) / 2 + 1, head);
            int textY = rowY + (rowH - font.f_92710_) / 2;
            int nameColor = isSelf ? 0xFF081019 : TEXT_MAIN;
            // draw deaths, then kills (right-aligned), then player name
            String ks = Integer.toString(stat.getKills());
            String ds = Integer.toString(stat.getDeaths());
            // Right-aligns each number in its slot. Example: killsW=12 and a 6-pixel "3" give
            // killsX+6.
            int currentDeathsX = deathsX + Math.max(0, deathsW - font.m_92895_(ds));
            int currentKillsX = killsX + Math.max(0, killsW - font.m_92895_(ks));
            g.m_280056_(font, ds, currentDeathsX, textY, nameColor, true); // с тенью
            g.m_280056_(font, ks, currentKillsX, textY, nameColor, true); // с тенью
            int nameX = x + head + headGap;
            // truncate name so it doesn't overlap stats columns
            int availableNameW = killsX - nameX - 4;
            // Stats are drawn before this check, so a row with no name room still shows its
            // numbers.
            if (availableNameW <= 0) continue;
            String trimmed = font.m_92834_(stat.getName(), availableNameW);
            g.m_280056_(font, trimmed, nameX, textY, nameColor, true); // обычная тень Minecraft
        }
        disableScissor(g);
    }

    // ======= all the drawing/visual helper stuff below =======

    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        // Drawn in this order so the semi-transparent gradient covers the shadow fill and the
        // border sits on top of both.
        drawSoftShadow(g, x, y, w, h, 5);
        drawVerticalGradient(g, x, y, w, h, BG_TOP, BG_BOTTOM);
        drawBorder(g, x, y, w, h, BORDER_DARK, BORDER_LIGHT); // тонкий светлый контур по краям
    }

    private void renderHeaderBand(Minecraft mc, GuiGraphics g, int x, int y, int w, LogoLayout logos) {
        // слегка подсвеченная плашка под логотипы
        int bandH = Math.max(30, logos.height + 10);
        // фон под логотипами: сделать чуть светлее и градиент
        drawVerticalGradient(g, x, y, w, bandH, 0x2AFFFFFF, 0x12000000);
        g.m_280509_(x, y + bandH - 1, x + w, y + bandH, SEP);
        // Centres the logos vertically; the band is at least logos.height+10 tall, which leaves
        // five pixels above and below.
        int logoY = y + (bandH - logos.height) / 2;
        renderLogos(g, x, logoY, w, logos);
    }

    /**
     * Draws layers of one-pixel rings outside the rectangle, fading outward. With 5 layers, the
     * alphas are 58, 46, 34, 23 and 11 (0x3A scaled by 1.0, 0.8 and so on, truncated). The final
     * fill darkens the area under the panel and one pixel around it.
     */
    private void drawSoftShadow(GuiGraphics g, int x, int y, int w, int h, int layers) {
        for (int i = 1; i <= layers; i++) {
            int alpha = (int) (0x3A * (1.0 - (double) (i - 1) / layers));
            int col = alpha << 24;
            g.m_280509_(x - i, y - i, x + w + i, y - i + 1, col);
            g.m_280509_(x - i, y + h + i - 1, x + w + i, y + h + i, col);
            g.m_280509_(x - i, y - i + 1, x - i + 1, y + h + i - 1, col);
            g.m_280509_(x + w + i - 1, y - i + 1, x + w + i, y + h + i - 1, col);
        }
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, SHADOW_A);
    }

    /**
     * Draws a one-pixel dark outer frame and a one-pixel light frame just inside it.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int dark, int light) {
        g.m_280509_(x, y, x + w, y + 1, dark);
        g.m_280509_(x, y + h - 1, x + w, y + h, dark);
        g.m_280509_(x, y, x + 1, y + h, dark);
        g.m_280509_(x + w - 1, y, x + w, y + h, dark);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, light);
        g.m_280509_(x + 1, y + h - 2, x + w - 1, y + h - 1, light);
        g.m_280509_(x + 1, y + 1, x + 2, y + h - 1, light);
        g.m_280509_(x + w - 2, y + 1, x + w - 1, y + h - 1, light);
    }

    /**
     * Fills one pixel row per step, interpolating from top to bottom. A height of 1 uses t=1,
     * which avoids dividing by zero and paints the bottom colour.
     */
    private void drawVerticalGradient(GuiGraphics g, int x, int y, int w, int h, int top, int bottom) {
        if (h <= 0) return;
        for (int i = 0; i < h; i++) {
            float t = h == 1 ? 1f : (float) i / (h - 1);
            int c = lerpColor(top, bottom, t);
            g.m_280509_(x, y + i, x + w, y + i + 1, c);
        }
    }

    /**
     * Interpolates each ARGB channel separately and truncates toward zero. Example: red 0x10 to
     * 0x0B at t=0.5 gives 16-2.5=13.5, which becomes 13.
     */
    private int lerpColor(int a, int b, float t) {
        int aA = (a >>> 24) & 0xFF, aR = (a >>> 16) & 0xFF, aG = (a >>> 8) & 0xFF, aB = a & 0xFF;
        int bA = (b >>> 24) & 0xFF, bR = (b >>> 16) & 0xFF, bG = (b >>> 8) & 0xFF, bB = b & 0xFF;
        int oA = (int) (aA + (bA - aA) * t);
        int oR = (int) (aR + (bR - aR) * t);
        int oG = (int) (aG + (bG - aG) * t);
        int oB = (int) (aB + (bB - aB) * t);
        return (oA << 24) | (oR << 16) | (oG << 8) | oB;
    }

    /**
     * Moves the origin to the centre point and then scales. The text is drawn at minus half its
     * unscaled width, so it stays centred at any scale. The pushed transform is popped, so later
     * draws are unaffected.
     */
    private void drawScaledCentered(GuiGraphics g, Font font, Component text, float scale, int centerX, int y, int color, boolean shadow) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(centerX, y, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1f);
        int w = font.m_92852_(text);
        g.m_280614_(font, text, -w / 2, 0, color, shadow);
        g.m_280168_().m_85849_();
    }

    /**
     * Returns 0 for an empty team, so the header label width decides the slot.
     */
    private int maxNumberWidth(Font font, List<TabPlayerStat> players, boolean kills) {
        int max = 0;
        for (TabPlayerStat stat : players) {
            int value = kills ? stat.getKills() : stat.getDeaths();
            max = Math.max(max, font.m_92895_(Integer.toString(value)));
        }
        return max;
    }

    /**
     * Null or blank server-sent names fall back to the translated default team name.
     */
    private Component safeTeamName(String s, Component fallback) {
        return s == null || s.isBlank() ? fallback : Component.m_237113_(s);
    }

    /**
     * Ping colour bands: below 80, below 150, below 300, and 300 or more. Example: 150 ms falls
     * into the third band.
     */
    private int pingColor(int ms) {
        if (ms < 80) return 0xFF66FF66;
        if (ms < 150) return 0xFFFFFF66;
        if (ms < 300) return 0xFFFFAA44;
        return 0xFFFF6666;
    }

    /**
     * Missing info yields a random default skin that can differ on each call. A null result or any
     * error from the skin lookup falls back to the default skin for the profile id.
     */
    private ResourceLocation safeSkin(PlayerInfo info) {
        if (info == null) return DefaultPlayerSkin.m_118627_(UUID.randomUUID());
        try {
            ResourceLocation loc = info.m_105337_();
            return loc != null ? loc : DefaultPlayerSkin.m_118627_(info.m_105312_().getId());
        } catch (Throwable t) {
            return DefaultPlayerSkin.m_118627_(info.m_105312_().getId());
        }
    }

    /**
     * Samples the 8x8 face region at (8,8) and then the 8x8 overlay at (40,8) of a 64x64 skin,
     * drawing the overlay on top at the same size.
     */
    private void blitFace(GuiGraphics g, ResourceLocation skin, int x, int y, int size) {
        final int tex = 64;
        g.m_280411_(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, tex, tex);
        g.m_280411_(skin, x, y, size, size, 40.0F, 8.0F, 8, 8, tex, tex);
    }

    private void enableScissor(GuiGraphics g, int x1, int y1, int x2, int y2) {
        g.m_280588_(x1, y1, x2, y2);
    }

    private void disableScissor(GuiGraphics g) {
        g.m_280618_();
    }

    // logo layout helpers

    private LogoLayout computeLogoLayout(Minecraft mc, int maxWidth) {
        LogoSize studio = getLogoSize(mc, LOGO_STUDIO);
        LogoSize server = getLogoSize(mc, LOGO_SERVER);
        int maxH = 50; // target height for logos
        int studioW = scaleWidth(studio, maxH);
        int serverW = scaleWidth(server, maxH);
        int gap = 15; // gap between logos
        int totalW = studioW + serverW + gap;
        int height = maxH;
        // if logos are too wide, scale them down
        if (totalW > maxWidth && maxWidth > 0) {
            // Example: a 256x64 and a 128x128 logo give 200+50+15=265 at height 50. With maxWidth
            // 200, the scale is about 0.755, the height is 38, the widths are 152 and 38, and the
            // total is 205.
            double scale = (double) maxWidth / totalW;
            height = Math.max(12, (int) Math.round(height * scale));
            studioW = scaleWidth(studio, height);
            serverW = scaleWidth(server, height);
            totalW = studioW + serverW + gap;
        }
        return new LogoLayout(studioW, serverW, height, totalW, studio.width, studio.height, server.width, server.height);
    }

    /**
     * The first logo is inset from the left edge and the second is right-aligned. If they would
     * cross, neither is drawn.
     */
    private void renderLogos(GuiGraphics g, int x, int y, int availableW, LogoLayout layout) {
        int padding = 4; // inset from edges
        int leftX = x + padding;
        int rightX = x + availableW - layout.serverWidth - padding;
        // only draw if there's room
        if (leftX < rightX) {
            // The UV region covers the whole source image, so the full texture is stretched to the
            // computed width and height.
            g.m_280411_(LOGO_STUDIO, leftX, y, layout.studioWidth, layout.height, 0.0F, 0.0F, layout.studioTexW, layout.studioTexH, layout.studioTexW, layout.studioTexH);
            g.m_280411_(LOGO_SERVER, rightX, y, layout.serverWidth, layout.height, 0.0F, 0.0F, layout.serverTexW, layout.serverTexH, layout.serverTexW, layout.serverTexH);
        }
    }

    private int scaleWidth(LogoSize size, int targetH) {
        // An unusable source height falls back to four times the target height. Otherwise, widths
        // are rounded and kept at least 1 pixel.
        if (size.height <= 0) return targetH * 4; // fallback
        return Math.max(1, (int) Math.round(size.width * ((double) targetH / size.height)));
    }

    private LogoSize getLogoSize(Minecraft mc, ResourceLocation location) {
        return LOGO_SIZES.computeIfAbsent(location, loc -> loadLogoSize(mc, loc));
    }

    /**
     * All three failure paths (no resource manager, missing resource, read error) return the same
     * 128x32 placeholder. The try-with-resources block closes both the stream and the decoded
     * image once the size is read.
     */
    private LogoSize loadLogoSize(Minecraft mc, ResourceLocation location) {
        try {
            if (mc.m_91098_() == null) return new LogoSize(128, 32);
            Optional<Resource> resourceOpt = mc.m_91098_().m_213713_(location);
            if (resourceOpt.isEmpty()) {
                TotalWarMod.LOGGER.error("Failed to find logo resource: {}", location);
                return new LogoSize(128, 32);
            }
            try (InputStream stream = resourceOpt.get().m_215507_(); NativeImage image = NativeImage.m_85058_(stream)) {
                return new LogoSize(image.m_84982_(), image.m_85084_());
            }
        } catch (Exception e) {
            TotalWarMod.LOGGER.error("Failed to load logo image for {}", location, e);
            return new LogoSize(128, 32);
        }
    }

    /**
     * Source image size in pixels, used for aspect ratio and UV extents.
     */
    private static class LogoSize {
        final int width;
        final int height;
        LogoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Output of computeLogoLayout. The widths and height are on-screen pixels, width is the whole
     * row including the gap, and the Tex fields are source pixel sizes used as the UV region.
     */
    private static class LogoLayout {
        final int studioWidth;
        final int serverWidth;
        final int height;
        final int width;
        final int studioTexW;
        final int studioTexH;
        final int serverTexW;
        final int serverTexH;
        LogoLayout(int studioWidth, int serverWidth, int height, int width, int studioTexW, int studioTexH, int serverTexW, int serverTexH) {
            this.studioWidth = studioWidth;
            this.serverWidth = serverWidth;
            this.height = height;
            this.width = width;
            this.studioTexW = studioTexW;
            this.studioTexH = studioTexH;
            this.serverTexW = serverTexW;
            this.serverTexH = serverTexH;
        }
    }
}
