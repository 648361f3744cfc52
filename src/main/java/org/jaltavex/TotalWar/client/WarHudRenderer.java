/*
 * Draws a HUD overlay after the GUI each frame: a watermark, and while a match is running, a score
 * strip with objective badges, a compass with objective markers, a capture panel when the player
 * stands inside a zone, and a kill-coin box. Match data comes from WarClientState static getters,
 * and the class itself keeps only constants. Sections stack downward, with each one taking its y
 * from the bottom of the one above. Point progress always passes through normalizeProgress and
 * resolvePointColor, so the strip, compass and capture panel show matching colours. Circles,
 * rings, arcs and diamonds are built with the Tesselator through the current pose matrix, so any
 * surrounding translate and scale calls apply to them.
 */
package org.jaltavex.TotalWar.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.data.PointMarkerData;

/**
 * Every field is a static final constant, so nothing carries over between frames. Because
 * onRenderGui is an instance method, it receives events only if an instance is registered on the
 * Forge event bus.
 */
public class WarHudRenderer {

    // ========== Palette ==========
    private static final int TEAM_A_COLOR = 0xFFE04F4F;
    /**
     * Colours are ARGB ints with alpha in the top byte. TEAM_A_COLOR and TEAM_B_COLOR are also the
     * two ends of capture progress in resolvePointColor, and stateText compares against
     * TEAM_A_COLOR to pick the controlling team.
     */
    private static final int TEAM_B_COLOR = 0xFF4FA4E0;
    /**
     * Used for owners that isNeutral accepts, and for team names that ownerColor does not
     * recognise.
     */
    private static final int NEUTRAL_COLOR = 0xFFB0BCC4;

    /**
     * The alpha byte of 0xCC keeps the panels translucent. This value is shared by every panel,
     * the time chip and the kill-coin box.
     */
    private static final int PANEL_BG = 0xCC12151A;
    private static final int PANEL_BORDER = 0xFF353E4A;

    private static final int TEXT_MAIN = 0xFFFFFFFF;
    private static final int TEXT_DIM = 0xFFAAB6C4;

    /**
     * The watermark is drawn whether or not a match is active.
     */
    private static final String WATERMARK_KEY = "hud.totalwar.watermark";

        /**
         * This many degrees are spread across the compass bar, so the 360 px bar in renderCompass
         * gets 2 px per degree.
         */
        private static final float COMPASS_FOV_DEG = 180f;
        /**
         * Horizontal distance in blocks at which compass markers shrink to their smallest size.
         */
        private static final float MARKER_FAR_DIST = 300f;
    // Layout
    private static final int TOP_Y = 8;
    /**
     * Height of the three top panels. The time chip starts 1 px above their bottom edge.
     */
    private static final int TOP_H = 26;
    private static final int TIME_CHIP_H = 16;
    private static final int GAP_AFTER_TOP = 8;

    /**
     * COMPASS_H is both the bar height and the amount y advances past the compass before
     * CAPTURE_GAP is added.
     */
    private static final int COMPASS_H = 28;
    private static final int CAPTURE_GAP = 12;

    /**
     * Runs on the Post phase, so it draws over the rest of the GUI. It returns early at each
     * missing prerequisite, and the watermark comes before the match checks.
     */
    @SubscribeEvent
    public void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Later steps read the player's position and the level's player list, so nothing is drawn
        // without both.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // When this flag is set, even the watermark is skipped.
        if (mc.f_91066_.f_92062_) return;

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;

        int sh = event.getWindow().m_85446_();

        int wmX = 6;
        // The watermark sits 6 px from the left and 20 px above the bottom of the scaled screen.
        int wmY = sh - 20;
        int wmPad = 3;

        Component watermark = Component.m_237115_(WATERMARK_KEY);
        int wmW = font.m_92852_(watermark);
        int wmH = font.f_92710_;
        // This call takes two corners, while the next one takes x, y, width and height. That is
        // why the next call adds 2*wmPad to the sizes, so both cover the same padded area.
        g.m_280509_(wmX - wmPad, wmY - wmPad, wmX + wmW + wmPad, wmY + wmH + wmPad, 0x66000000);
        g.m_280637_(wmX - wmPad, wmY - wmPad, wmW + wmPad * 2, wmH + wmPad * 2, 0x33000000);
        g.m_280614_(font, watermark, wmX, wmY, 0xCCFFFFFF, false);
        // The watermark is already drawn by this point, so it shows outside matches as well.
        String activeMatch = WarClientState.getActiveMatchId();
        if (activeMatch == null || activeMatch.isEmpty()) return;
        if (!WarClientState.isMatchRunning()) return;

        List<PointMarkerData> points = WarClientState.getPointMarkers();
        // A null list stops the match HUD. An empty list still renders, and the objectives row
        // then shows the no-signal message.
        if (points == null) return;

        int sw = event.getWindow().m_85445_();
        int cx = sw / 2;

        // Blending is needed for translucent colours. The shape helpers set it again themselves
        // and end by disabling it.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Top Strip A | Objectives | B (+ time chip)
        int y = TOP_Y;
        // Worked layout with TOP_Y 8: the panels end at 34, but with the time chip the bottom is
        // 8+26-1+16 = 49. The compass then starts at 57 and the capture panel at 57+28+12 = 97.
        int bottomAfterTop = renderTopStrip(g, font, points, cx, y);
        y = bottomAfterTop + GAP_AFTER_TOP;

        // Compass
        renderCompass(g, font, mc, points, cx, y);
        y += COMPASS_H + CAPTURE_GAP;

        // Capture (only if inside)
        renderCaptureIfInside(g, font, mc, points, cx, y);

        // KillCoins (bottom-right)
        renderKillCoinsBox(g, font, event.getWindow().m_85445_(), event.getWindow().m_85446_());

        // Leaves blending off once the HUD is done.
        RenderSystem.disableBlend();
    }

    // =========================
    // Top strip design
    // =========================
    private int renderTopStrip(GuiGraphics g, Font font, List<PointMarkerData> points, int centerX, int y) {
        // Draws the team A panel, objectives panel, team B panel and an optional time chip. It
        // returns the lowest pixel row used, so the caller can place the compass below it.
        int scoreA = WarClientState.getScoreA();
        int scoreB = WarClientState.getScoreB();
        int scoreToWin = WarClientState.getScoreToWin();
        // A score-to-win of zero or less becomes 1000, so the division in drawTeamBlock always has
        // a positive divisor.
        if (scoreToWin <= 0) scoreToWin = 1000;

        int timeLeft = WarClientState.getTimeRemainingSeconds();
        // A negative time means no chip is drawn. For example, 125 seconds shows as "02:05".
        String timeStr = timeLeft >= 0 ? formatTime(timeLeft) : null;

        int sideW = 130;
        int gap = 8; // gap between panels
        int centerW = 280;

        // Calculate 3 blocks
        int leftX = centerX - (centerW / 2) - gap - sideW;
        // The row is 130+8+280+8+130 = 556 px wide and centred on centerX. That puts leftX at
        // centerX-278 and rightX at centerX+148.
        int midX = centerX - (centerW / 2);
        int rightX = centerX + (centerW / 2) + gap;

        // 1. Team A Panel
        drawStylishPanel(g, leftX, y, sideW, TOP_H, true);
        drawTeamBlock(g, font, leftX, y, sideW, TOP_H, true, scoreA, scoreToWin);

        // 2. Center Panel (Objectives)
        drawStylishPanel(g, midX, y, centerW, TOP_H, false);
        drawObjectivesRow(g, font, midX, y, centerW, TOP_H, points);

        // 3. Team B Panel
        drawStylishPanel(g, rightX, y, sideW, TOP_H, true);
        drawTeamBlock(g, font, rightX, y, sideW, TOP_H, false, scoreB, scoreToWin);

        int bottom = y + TOP_H;

        // 4. Time Chip (floating)
        if (timeStr != null) {
            int w = font.m_92895_(timeStr); // strict width
            int chipW = w + 18;
            int chipX = centerX - chipW / 2;
            // The chip starts 1 px inside the panel bottom, so its upper border overlaps the panel
            // border.
            int chipY = y + TOP_H - 1; // slight overlap for integration

            g.m_280509_(chipX, chipY, chipX + chipW, chipY + TIME_CHIP_H, PANEL_BG);
            g.m_280637_(chipX, chipY, chipW, TIME_CHIP_H, PANEL_BORDER);
            g.m_280137_(font, timeStr, centerX, chipY + 4, TEXT_MAIN);

            // With the chip, the bottom becomes y+41 rather than y+26.
            bottom = Math.max(bottom, chipY + TIME_CHIP_H);
        }

        return bottom;
    }

    /**
     * The layout is mirrored. Team A anchors the bar, badge, score and name on the left, and team
     * B anchors them on the right.
     */
    private void drawTeamBlock(GuiGraphics g, Font font, int x, int y, int w, int h, boolean teamA, int score, int toWin) {
        int color = teamA ? TEAM_A_COLOR : TEAM_B_COLOR;
        String label = teamA ? "A" : "B";
        Component teamName = teamNameComponent(teamA);
        // Locale.ROOT keeps the upper-casing independent of the user's default locale.
        String teamNameText = teamName.getString().toUpperCase(Locale.ROOT);
        Component teamNameDisplay = Component.m_237113_(teamNameText);

        // Colored Indicator (Vertical Bar)
        if (teamA) {
            // The second colour ANDs the alpha byte: 0xFF & 0x88 gives 0x88, while the RGB
            // channels stay unchanged, so the bar keeps its hue but becomes translucent.
            g.m_280024_(x, y, x + 4, y + h, color, color & 0x88FFFFFF);
        } else {
            g.m_280024_(x + w - 4, y, x + w, y + h, color, color & 0x88FFFFFF);
        }

        // Circle Badge
        int bcX = teamA ? x + 16 : x + w - 16;
        // The badge is centred vertically. A radius-7 circle with alpha 0x44 sits under the solid
        // radius-5 circle.
        int bcY = y + h / 2;
        fillCircle(g, bcX, bcY, 7, (color & 0x44FFFFFF)); // Shadow
        fillCircle(g, bcX, bcY, 5, color);
        g.m_280137_(font, label, bcX, bcY - 4, TEXT_MAIN); // centered-ish (tiny font hack)

        // Text Info
        String scoreText = String.valueOf(score);

        // Score (Large)
        if (teamA) {
            g.m_280056_(font, scoreText, x + 30, y + 5, TEXT_MAIN, false);
            // Label
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + 30, y + 15, 0);
            g.m_280168_().m_85841_(0.7f, 0.7f, 1f);
            g.m_280614_(font, teamNameDisplay, 0, 0, color, false);
            g.m_280168_().m_85849_();
        } else {
            // Subtracting the measured width puts the right edge of team B's score at x+w-30.
            int scoreW = font.m_92895_(scoreText);
            g.m_280056_(font, scoreText, x + w - 30 - scoreW, y + 5, TEXT_MAIN, false);
            // Label
            int nameW = font.m_92852_(teamNameDisplay);
            g.m_280168_().m_85836_();
            // The name is drawn after translate at 0.7 scale, so its on-screen width is nameW*0.7.
            // Subtracting that puts its right edge at x+w-30 as well.
            g.m_280168_().m_252880_(x + w - 30 - (nameW * 0.7f), y + 15, 0);
            g.m_280168_().m_85841_(0.7f, 0.7f, 1f);
            g.m_280614_(font, teamNameDisplay, 0, 0, color, false);
            g.m_280168_().m_85849_();
        }

        // Progress to Win (Thin line at bottom)
        float pct = Mth.m_14036_(score / (float) toWin, 0f, 1f);
        int bx = x + 6;
        int bw = w - 12;
        int by = y + h - 3;

        g.m_280509_(bx, by, bx + bw, by + 1, 0x44000000); // Track
        int filled = (int) (bw * pct);
        if (teamA) {
            g.m_280509_(bx, by, bx + filled, by + 1, color);
        } else {
            // Fill from right
            g.m_280509_(bx + bw - filled, by, bx + bw, by + 1, color);
        }
    }

    /**
     * Tab names from WarClientState are shown as literal text when present. A null or blank name
     * falls back to a translation key, with team A mapped to the red key and team B to the blue
     * key.
     */
    private static Component teamNameComponent(boolean teamA) {
        String name = teamA ? WarClientState.getTabTeamAName() : WarClientState.getTabTeamBName();
        if (name != null && !name.isBlank()) {
            return Component.m_237113_(name);
        }
        return teamA ? Component.m_237115_("team.totalwar.red") : Component.m_237115_("team.totalwar.blue");
    }

    /**
     * Draws one badge per point, in list order, centred in the objectives panel.
     */
    private void drawObjectivesRow(GuiGraphics g, Font font, int x, int y, int w, int h, List<PointMarkerData> points) {
        int count = points.size();
        if (count <= 0) {
            g.m_280653_(font, Component.m_237115_("hud.totalwar.no_signal"), x + w / 2, y + 9, TEXT_DIM);
            return;
        }

        // Sizing example for the 280 px panel, where the limit is 260: nine points need 9*18+8*12
        // = 258 and keep 18/12 sizing. Ten points would need 288, so they shrink to 14/6 and take
        // 194.
        int badge = 18;
        int gap = 12;
        int total = count * badge + (count - 1) * gap;
        if (total > w - 20) {
            badge = 14;
            gap = 6;
            total = count * badge + (count - 1) * gap;
        }

        int sx = x + (w - total) / 2;
        int by = y + (h - badge) / 2;

        for (PointMarkerData p : points) {
            double prog = normalizeProgress(p.progress);
            // Only the magnitude of progress sets the fill amount. The sign decides the colour
            // through resolvePointColor.
            float pct = (float) Mth.m_14008_(Math.abs(prog) / 100.0, 0.0, 1.0);
            int finalColor = resolvePointColor(p.owner, prog, pct);

            // Box Fill
            int innerPad = 1;

            // Outer Glow/Border
            fillCircle(g, sx + (badge / 2), by + (badge / 2), (badge / 2) + 2, finalColor & 0x44FFFFFF);
            // The border uses the blended point colour, and the glow circle behind it uses the
            // same colour with alpha forced to 0x44.
            g.m_280509_(sx, by, sx + badge, by + badge, 0x88000000); // darker back
            g.m_280637_(sx, by, badge, badge, finalColor); // Border

            // Progress fill
            int ph = (int) ((badge - 2) * pct);
            // Example: with badge 18 and pct 0.5, ph is 8 and the fill rises 8 px from the inner
            // bottom edge. With no progress, an owned point gets a full fill at alpha 0x66, and a
            // neutral point stays dark.
            if (ph > 0) {
                g.m_280509_(sx + innerPad, by + badge - 1 - ph, sx + badge - 1, by + badge - 1, finalColor);
            } else if (p.owner != null && !isNeutral(p.owner)) {
                // Owned fill
                g.m_280509_(sx + innerPad, by + innerPad, sx + badge - 1, by + badge - 1, finalColor & 0x66FFFFFF);
            }

            // Letter
            String letter = shortLabel(p.name);
            // (badge-8)/2 is used as the top of the letter, so it sits roughly centred in the
            // badge.
            g.m_280137_(font, letter, sx + badge / 2, by + (badge - 8) / 2, TEXT_MAIN);

            sx += badge + gap;
        }
    }

    // =========================
    // Compass renderer
    // =========================
    private void renderCompass(GuiGraphics g, Font font, Minecraft mc, List<PointMarkerData> points, int centerX, int y) {
        // The 360 px bar covers COMPASS_FOV_DEG, which gives 2 px per degree. The short red mark
        // at centerX shows the facing direction.
        int barW = 360;
        int barH = COMPASS_H;
        int x = centerX - barW / 2;

        drawStylishPanel(g, x, y, barW, barH, false);

        // Center Indicator
        g.m_280509_(centerX - 1, y, centerX + 2, y + 4, 0xFFFF0000); // Red highlighter top

        float pt = mc.m_91296_();
        float yaw = Mth.m_14189_(pt, mc.f_91074_.f_19859_, mc.f_91074_.m_146908_());
        // The azimuth is the yaw shifted by 180 and wrapped into [0,360). pointAzimuth uses the
        // same frame, so ticks and markers line up.
        float az = yawToAzimuth(yaw);

        float fov = COMPASS_FOV_DEG;
        float halfFov = fov / 2f;
        float pxPerDeg = (barW / fov);

        // The range can run below 0 or past 360. For example, az 10 gives -80..100. floorMod maps
        // -80 to 280 for the tick tests, while positions use the raw deg so they stay continuous.
        int startDeg = (int) Math.floor(az - halfFov);
        int endDeg = (int) Math.ceil(az + halfFov);

        for (int deg = startDeg; deg <= endDeg; deg++) {
            int normDeg = Math.floorMod(deg, 360);
            if (normDeg % 5 != 0) continue;

            // Example: at az 10, the 40° tick is 30° away and lands at centerX+60.
            float offsetDeg = deg - az;
            int tx = centerX + (int) (offsetDeg * pxPerDeg);
            if (tx < x + 2 || tx > x + barW - 2) continue;

            // Every multiple of 90 is also a multiple of 15, so cardinal is tested first. Tick
            // heights are 8, 6 and 3 px for cardinal, 15° and 5° steps.
            boolean isCardinal = (normDeg % 90 == 0);
            boolean isMid = (normDeg % 15 == 0);

            int tickTop = y + 5;
            int tickH = isCardinal ? 8 : (isMid ? 6 : 3);

            int color = isCardinal ? 0xFFE04F4F : (isMid ? 0xFFEEEEEE : 0xFF666666);
            g.m_280509_(tx, tickTop, tx + 1, tickTop + tickH, color);

            if (isCardinal || isMid) {
                Component txt;
                int textColor = TEXT_DIM;
                if (isCardinal) {
                    txt = compassLabel(normDeg);
                    // North takes the team A red. The other cardinal labels are white.
                    textColor = (normDeg == 0 ? 0xFFE04F4F : TEXT_MAIN);
                } else {
                    txt = Component.m_237113_(String.valueOf(normDeg));
                }

                int tw = font.m_92852_(txt);
                // simple clip check
                if (tx - tw/2 > x + 4 && tx + tw/2 < x + barW - 4) {
                    // Labels are drawn only if the unscaled width fits with a 4 px margin. The 15°
                    // labels are drawn at 0.75 scale, so the test is stricter than their real
                    // size.
                    float scale = isCardinal ? 1.0f : 0.75f;
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(tx, y + 16, 0);
                    g.m_280168_().m_85841_(scale, scale, 1f);
                    g.m_280653_(font, txt, 0, 0, textColor);
                    g.m_280168_().m_85849_();
                }
            }
        }

        // Markers
        double pX = mc.f_91074_.m_20185_();
        // Only x and z are used, so marker bearing and distance ignore height.
        double pZ = mc.f_91074_.m_20189_();
        int markerRowY = y + barH - 5;

        for (PointMarkerData p : points) {
            double dx = p.x - pX;
            double dz = p.z - pZ;
            float dist = (float) Math.sqrt(dx*dx + dz*dz);

            float pAz = pointAzimuth(dx, dz);
            float delta = Mth.m_14177_(pAz - az);
            // The bearing difference is passed through Mth.m_14177_. Points beyond half the field
            // of view are skipped, and then points within 6 px of the bar ends are skipped too.
            if (Math.abs(delta) > halfFov) continue;

            int mx = centerX + (int) (delta * pxPerDeg);
            if (mx < x + 6 || mx > x + barW - 6) continue;

            // Marker State Logic
            double prog = normalizeProgress(p.progress);
            float pct = (float) Mth.m_14008_(Math.abs(prog) / 100.0, 0.0, 1.0);
            int finalColor = resolvePointColor(p.owner, prog, pct);

            // Distance scaling
            float closeFactor = 1f - Mth.m_14036_(dist / MARKER_FAR_DIST, 0f, 1f);
            // Example: at 150 blocks, closeFactor is 0.5 and size is 4. At 0 blocks size is 6, and
            // at MARKER_FAR_DIST or beyond it is 3.
            int size = 3 + (int)(closeFactor * 3); // 3px -> 6px

            fillDiamond(g, mx, markerRowY, size, finalColor);

            // Label above marker (0.7x)
            g.m_280168_().m_85836_();
            // The label sits size+6 px above the diamond at 0.7 scale, in the marker's colour.
            g.m_280168_().m_252880_(mx, markerRowY - size - 6, 0);
            g.m_280168_().m_85841_(0.7f, 0.7f, 1f);
            g.m_280137_(font, shortLabel(p.name), 0, 0, finalColor);
            g.m_280168_().m_85849_();
        }
    }

    // =========================
    // Capture (only if inside)
    // =========================
    private void renderCaptureIfInside(GuiGraphics g, Font font, Minecraft mc, List<PointMarkerData> points, int centerX, int y) {
        // Finds the nearest point whose radius contains the player horizontally. The strict <
        // keeps the first of two points at equal distance, and no panel is drawn when none
        // contains the player.
        double px = mc.f_91074_.m_20185_();
        double pz = mc.f_91074_.m_20189_();

        PointMarkerData inside = null;
        double bestDist = Double.MAX_VALUE;

        for (PointMarkerData p : points) {
            double dx = p.x - px;
            double dz = p.z - pz;
            double dist = Math.sqrt(dx*dx + dz*dz);
            // A radius of zero or less falls back to 15 blocks, matching countPlayersInside.
            double r = (p.radius > 0) ? p.radius : 15.0;
            if (dist <= r && dist < bestDist) {
                bestDist = dist;
                inside = p;
            }
        }

        if (inside == null) return;

        // The panel is 200x55 and centred, with its top at the y the caller passes below the
        // compass.
        int boxW = 200;
        int boxH = 55;
        int x = centerX - boxW / 2;
        drawStylishPanel(g, x, y, boxW, boxH, true);

        // Circular progress
        double prog = normalizeProgress(inside.progress);
        float pct = (float) Mth.m_14008_(Math.abs(prog) / 100.0, 0.0, 1.0);
        int finalColor = resolvePointColor(inside.owner, prog, pct);

        // The ring is centred 35 px in, with radius 18 and thickness 3, so its inner edge is at
        // 15.
        int cx = x + 35;
        int cy = y + boxH / 2;
        int r = 18;

        // Draw Ring Background
        drawCircleRing(g, cx, cy, r, 3, 0xFF333333);

        // Draw Progress Arc (Simulated with smooth geometry)
        if (pct > 0.01f) {
            // The arc is drawn only above 1% progress. Otherwise an owned, settled point gets a
            // full ring in its colour, and a neutral idle point shows only the grey background
            // ring.
            drawSmoothArc(g, cx, cy, r, r - 3, pct, finalColor);
        } else if (Math.abs(prog) < 1.0 && !isNeutral(inside.owner)) {
            // Full circle if fully owned
            drawCircleRing(g, cx, cy, r, 3, finalColor);
        }

        // Letter in center
        g.m_280168_().m_85836_();
        // The -4 offset is applied before the 1.5 scale, so it stays in unscaled pixels.
        g.m_280168_().m_252880_(cx, cy - 4, 0);
        g.m_280168_().m_85841_(1.5f, 1.5f, 1f);
        g.m_280137_(font, shortLabel(inside.name), 0, 0, TEXT_MAIN);
        g.m_280168_().m_85849_();

        // Text Info
        int tx = x + 65;
        // A null or blank name falls back to the translated objective label. The name is
        // upper-cased with Locale.ROOT.
        String name = (inside.name != null && !inside.name.isBlank()) ? inside.name : Component.m_237115_("hud.totalwar.objective").getString();
        g.m_280614_(font, Component.m_237113_(name.toUpperCase(Locale.ROOT)), tx, y + 12, TEXT_MAIN, false);

        // The count uses the same radius rule as the zone selection above.
        int players = countPlayersInside(mc, inside);
        g.m_280614_(font, Component.m_237110_("hud.totalwar.players_in_zone", players), tx, y + 24, TEXT_DIM, false);

        // Uses the same blended colour as the ring, so text and arc match.
        Component state = stateText(prog, inside.owner);
        g.m_280614_(font, state, tx, y + 36, finalColor, false);
    }

    // =========================
    // Helpers
    // =========================
    // Blends the owner colour towards the capturing team's colour by capture progress
    private static int resolvePointColor(Team owner, double prog, float pct) {
        // Example: a neutral owner with progress 50 gives pct 0.5 and a colour halfway between
        // NEUTRAL_COLOR and TEAM_A_COLOR. For progress between -1 and 1, progressCol equals
        // ownerCol, so the owner's colour stays.
        int ownerCol = isNeutral(owner) ? NEUTRAL_COLOR : ownerColor(owner);
        int progressCol = (prog > 1.0) ? TEAM_A_COLOR : ((prog < -1.0) ? TEAM_B_COLOR : ownerCol);
        return lerpColor(ownerCol, progressCol, pct);
    }

    /**
     * Null counts as neutral, as do the names NONE, NEUTRAL and GRAY in any letter case.
     */
    private static boolean isNeutral(Team owner) {
        if (owner == null) return true;
        String n = owner.name().toUpperCase();
        return n.equals("NONE") || n.equals("NEUTRAL") || n.equals("GRAY");
    }

    /**
     * Matching is by substring of the upper-cased name, and the first test that matches wins. A
     * and RED are checked before B and BLUE, and anything else falls back to neutral.
     */
    private static int ownerColor(Team owner) {
        if (isNeutral(owner)) return NEUTRAL_COLOR;
        String n = owner.name().toUpperCase();
        if (n.contains("A") || n.contains("RED")) return TEAM_A_COLOR;
        if (n.contains("B") || n.contains("BLUE")) return TEAM_B_COLOR;
        return NEUTRAL_COLOR;
    }

    /**
     * A progress magnitude under 1 counts as settled, and the owner then picks the text. Otherwise
     * the sign decides: 40 gives seizing_red, and -40 gives seizing_blue.
     */
    private static Component stateText(double progress100, Team owner) {
        if (Math.abs(progress100) < 1.0) {
            if (isNeutral(owner)) return Component.m_237115_("hud.totalwar.state.neutral");
            return ownerColor(owner) == TEAM_A_COLOR ? Component.m_237115_("hud.totalwar.state.controlled_red") : Component.m_237115_("hud.totalwar.state.controlled_blue");
        }
        return progress100 > 0 ? Component.m_237115_("hud.totalwar.state.seizing_red") : Component.m_237115_("hud.totalwar.state.seizing_blue");
    }

    /**
     * Compares squared horizontal distance against r², which avoids a square root. It skips null
     * entries and players where m_5833_ returns true, and returns 0 without a level.
     */
    private static int countPlayersInside(Minecraft mc, PointMarkerData p) {
        if (mc.f_91073_ == null) return 0;
        double r = (p.radius > 0) ? p.radius : 15.0;
        double r2 = r * r;
        int count = 0;
        for (Player pl : mc.f_91073_.m_6907_()) {
            if (pl == null || pl.m_5833_()) continue;
            double dx = pl.m_20185_() - p.x;
            double dz = pl.m_20189_() - p.z;
            if (dx*dx + dz*dz <= r2) count++;
        }
        return count;
    }

    private static float yawToAzimuth(float yaw) {
        return normalize360(yaw + 180f);
    }

    /**
     * atan2(dx, -dz) gives 0 for a point straight along -Z, 90 along +X, 180 along +Z and -90
     * along -X. Normalising turns -90 into 270.
     */
    private static float pointAzimuth(double dx, double dz) {
        float deg = (float) Math.toDegrees(Math.atan2(dx, -dz));
        return normalize360(deg);
    }

    /**
     * Java's % keeps the sign of the dividend, so -30 stays -30 and then becomes 330.
     */
    private static float normalize360(float deg) {
        float d = deg % 360f;
        if (d < 0) d += 360f;
        return d;
    }

    /**
     * Magnitudes up to 1.5 are taken as fractions and scaled by 100: 0.4 becomes 40 and -1.2
     * becomes -120. Larger values, such as 50, pass through as percents, and the sign is always
     * kept.
     */
    private static double normalizeProgress(double p) {
        double ap = Math.abs(p);
        if (ap <= 1.5) return p * 100.0;
        return p;
    }

    /**
     * Null or blank gives "?". Otherwise the first character is upper-cased with the default
     * locale.
     */
    private static String shortLabel(String name) {
        if (name == null || name.isBlank()) return "?";
        return name.substring(0, 1).toUpperCase();
    }

    /**
     * 125 splits into 2 and 5, giving "02:05". Minutes are not capped, so 6000 seconds gives
     * "100:00".
     */
    private static String formatTime(int seconds) {
        int min = seconds / 60;
        int sec = seconds % 60;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Each channel is interpolated on its own, alpha included, and truncated toward zero. Example:
     * halfway from 0x00 to 0xFF gives 127.
     */
    private static int lerpColor(int a, int b, float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        int aa = (a >>> 24) & 0xFF;
        int ar = (a >>> 16) & 0xFF;
        int ag = (a >>> 8) & 0xFF;
        int ab = (a) & 0xFF;

        int ba = (b >>> 24) & 0xFF;
        int br = (b >>> 16) & 0xFF;
        int bg = (b >>> 8) & 0xFF;
        int bb = (b) & 0xFF;

        int oa = (int) (aa + (ba - aa) * t);
        int or = (int) (ar + (br - ar) * t);
        int og = (int) (ag + (bg - ag) * t);
        int ob = (int) (ab + (bb - ab) * t);

        // Each result channel lies between its two inputs, so it stays in 0..255 and the shifted
        // bytes never overlap.
        return (oa << 24) | (or << 16) | (og << 8) | ob;
    }

    // =========================
    // Render helpers
    // =========================

    private static void drawStylishPanel(GuiGraphics g, int x, int y, int w, int h, boolean header) {
        // Main body
        g.m_280509_(x, y, x + w, y + h, PANEL_BG);
        // Border
        g.m_280637_(x, y, w, h, PANEL_BORDER);
        // Gloss highlight
        if (header) {
            // Panels drawn with header true (both team panels and the capture panel) get this 1 px
            // light line under the top border.
            g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x33FFFFFF);
        }
    }

    /**
     * Builds a triangle fan from a centre vertex and 33 rim vertices. Step 32 repeats angle 0,
     * which closes the circle. Vertices go through the pose matrix, so callers' translate and
     * scale apply, and the method ends with blending disabled.
     */
    private static void fillCircle(GuiGraphics g, int cx, int cy, int r, int color) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        // >> sign-extends the alpha, but & 0xFF keeps only the byte. The same unpacking appears in
        // the other shape helpers.
        float alpha = ((color >> 24) & 0xFF) / 255f;
        float red = ((color >> 16) & 0xFF) / 255f;
        float green = ((color >> 8) & 0xFF) / 255f;
        float blue = (color & 0xFF) / 255f;

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        buffer.m_252986_(matrix, cx, cy, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();
        for (int i = 0; i <= 32; i++) {
            double angle = 2.0 * Math.PI * i / 32;
            float x = (float) (cx + Math.cos(angle) * r);
            float y = (float) (cy + Math.sin(angle) * r);
            buffer.m_252986_(matrix, x, y, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();
        }
        tesselator.m_85914_();
        RenderSystem.disableBlend();
    }

    /**
     * A triangle strip alternates an outer and an inner vertex at each step. The 33 pairs close
     * the ring, and radius 18 with thickness 3 leaves an inner radius of 15.
     */
    private static void drawCircleRing(GuiGraphics g, int cx, int cy, int r, int thick, int color) {
        // Draw a ring using triangle strip
        float alpha = ((color >> 24) & 0xFF) / 255f;
        float red = ((color >> 16) & 0xFF) / 255f;
        float green = ((color >> 8) & 0xFF) / 255f;
        float blue = (color & 0xFF) / 255f;

        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        int rOut = r;
        int rIn = r - thick;
        int segments = 32;

        for (int i = 0; i <= segments; i++) {
            double angle = 2.0 * Math.PI * i / segments;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);

            float xOut = cx + cos * rOut;
            float yOut = cy + sin * rOut;
            buffer.m_252986_(matrix, xOut, yOut, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();

            float xIn = cx + cos * rIn;
            float yIn = cy + sin * rIn;
            buffer.m_252986_(matrix, xIn, yIn, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();
        }

        tesselator.m_85914_();
        RenderSystem.disableBlend();
    }

    /**
     * The fan starts at the centre and visits the top, right, bottom and left points, then the top
     * again to close the last triangle.
     */
    private static void fillDiamond(GuiGraphics g, int cx, int cy, int size, int color) {
        float alpha = ((color >> 24) & 0xFF) / 255f;
        float red = ((color >> 16) & 0xFF) / 255f;
        float green = ((color >> 8) & 0xFF) / 255f;
        float blue = (color & 0xFF) / 255f;

        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);

        buffer.m_252986_(matrix, cx, cy, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, cx, cy - size, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, cx + size, cy, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, cx, cy + size, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, cx - size, cy, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();
        buffer.m_252986_(matrix, cx, cy - size, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();

        // The one-pixel white dot is drawn after this call, over the diamond's centre.
        tesselator.m_85914_();
        // Center white dot
        g.m_280509_(cx, cy, cx + 1, cy + 1, 0xFFFFFFFF);
        RenderSystem.disableBlend();
    }

    /**
     * Starts at the top (-90°) and sweeps clockwise on screen, because screen y grows downward.
     * Each step is 7.5°.
     */
    private static void drawSmoothArc(GuiGraphics g, int cx, int cy, float rOut, float rIn, float pct, int color) {
        // Simple discrete arc for smooth look
        if (pct <= 0) return;
        float alpha = ((color >> 24) & 0xFF) / 255f;
        float red = ((color >> 16) & 0xFF) / 255f;
        float green = ((color >> 8) & 0xFF) / 255f;
        float blue = (color & 0xFF) / 255f;

        RenderSystem.enableBlend();
        RenderSystem.setShader(GameRenderer::m_172811_);

        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        int segments = 48; // smoother for big circle
        // Example: pct 0.5 gives 24 steps, which is a half ring. Below 1/48, count is 0, and the
        // single vertex pair draws nothing.
        int count = (int) (segments * pct);

        for (int i = 0; i <= count; i++) {
            double angle = Math.toRadians(-90.0 + 360.0 * i / segments);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);

            buffer.m_252986_(matrix, cx + cos * rOut, cy + sin * rOut, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();
            buffer.m_252986_(matrix, cx + cos * rIn, cy + sin * rIn, 0.0f).m_85950_(red, green, blue, alpha).m_5752_();
        }

        tesselator.m_85914_();
        RenderSystem.disableBlend();
    }

    /**
     * Anchored 10 px from the right and bottom edges, with the width taken from the measured text
     * plus 12. It is reached only while a match is running.
     */
    private void renderKillCoinsBox(GuiGraphics g, Font font, int screenW, int screenH) {
        int coins = WarClientState.getKillCoins();
        Component text = Component.m_237110_("hud.totalwar.killcoins", coins);

        int padding = 6;
        int textW = font.m_92852_(text);
        int boxW = textW + padding * 2;
        int boxH = font.f_92710_ + padding;

        int x = screenW - boxW - 10;
        int y = screenH - boxH - 10;

        // Background
        g.m_280509_(x, y, x + boxW, y + boxH, PANEL_BG);
        g.m_280637_(x, y, boxW, boxH, PANEL_BORDER);

        // Text
        g.m_280614_(font, text, x + padding, y + 3, TEXT_MAIN, false);
    }

    /**
     * Only multiples of 90 reach this method, so the final return covers 270.
     */
    private static Component compassLabel(int normDeg) {
        if (normDeg == 0) return Component.m_237115_("hud.totalwar.compass.n");
        if (normDeg == 90) return Component.m_237115_("hud.totalwar.compass.e");
        if (normDeg == 180) return Component.m_237115_("hud.totalwar.compass.s");
        return Component.m_237115_("hud.totalwar.compass.w");
    }
}
