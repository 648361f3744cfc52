/*
 * Client screen that plays an end-of-match sequence from a MatchEndReport on a fixed tick
 * timeline, then offers a button that sends ReturnToHubPacket to the server. The tick handler
 * counts ticksOpen, plays one sound as each stage starts and reveals the button at T_TABLE. The
 * draw method adds partialTick to that count so that fades and moves advance smoothly between
 * ticks. Drawing is layered: intro text, then the verdict title, then up to three award winners
 * shown as player models, and finally two team tables drawn by renderTeamColumn. Winner models
 * come from the live level or from per-uuid display players cached in renderPlayers.
 */
package org.jaltavex.TotalWar.gui;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.MatchEndReport;
import org.jaltavex.TotalWar.net.packet.ReturnToHubPacket;

public class CinematicResultScreen extends Screen {

    /**
     * Supplies the verdict, the award list and every player's stats, and is read on each frame.
     * allPlayers must be non-null once the table stage starts, because it is iterated without a
     * check.
     */
    private final MatchEndReport report;
    /**
     * Incremented once per tick and never reset, so every stage threshold is measured from the
     * first tick of the screen.
     */
    private int ticksOpen = 0;
    /**
     * Display players built for award winners that are not found in the level, keyed by uuid so
     * that each one is created once and reused on every frame.
     */
    private final Map<UUID, RemotePlayer> renderPlayers = new HashMap<>();

    // --- 动画时间轴 (Ticks) ---
    private static final int T_INTRO = 0;
    private static final int T_VERDICT = 40;  // +2s
    private static final int T_MVP = 100;     // +5s
    private static final int T_TABLE = 220;   // +11s

    // --- 音效标记 ---
    private boolean introSoundPlayed = false;
    /**
     * Each flag keeps its stage's sound to a single play. The verdict and award checks also test
     * for equality, which works because ticksOpen rises by exactly one per tick.
     */
    private boolean verdictSoundPlayed = false;
    private boolean mvpSoundPlayed = false;

    public CinematicResultScreen(MatchEndReport report) {
        super(Component.m_237115_("screen.totalwar.results"));
        this.report = report;
    }

    @Override
    protected void m_7856_() {
        // The button is centred: its left edge is width / 2 - 75, it is 150 wide, and it sits 30
        // pixels above the bottom edge. A click sends ReturnToHubPacket before the m_7379_ call.
        Button btn = this.m_142416_(Button.m_253074_(Component.m_237115_("button.totalwar.return_to_lobby"), b -> {
            WarNetwork.sendToServer(new ReturnToHubPacket());
            this.m_7379_();
        }).m_252987_(this.f_96543_ / 2 - 75, this.f_96544_ - 30, 150, 20).m_253136_());
        // Starts with this flag false. The tick handler sets it true on every Button once
        // ticksOpen reaches T_TABLE, and the draw method calls the superclass draw only from that
        // tick on.
        btn.f_93624_ = false;
    }

    @Override
    public boolean m_6913_() { return false; }

    @Override
    public void m_86600_() {
        super.m_86600_();
        this.ticksOpen++;

        // 触发序列音效
        if (ticksOpen > T_INTRO && !introSoundPlayed) {
            // ticksOpen is already 1 on the first tick, so this sound plays at once, and the flag
            // keeps it from repeating.
            playSound(SoundEvents.f_12496_, 1.0f); // 开场音效
            introSoundPlayed = true;
        }
        if (ticksOpen == T_VERDICT && !verdictSoundPlayed) {
            // 根据胜负选择音效
            SoundEvent effect = report.isVictory ? SoundEvents.f_12496_ : SoundEvents.f_12090_;
            playSound(effect, 0.8f);
            verdictSoundPlayed = true;
        }
        if (ticksOpen == T_MVP && !mvpSoundPlayed) {
            playSound(SoundEvents.f_11871_, 1.0f); // MVP 闪亮登场
            mvpSoundPlayed = true;
        }

        // 当表格阶段开始时，显示按钮
        if (ticksOpen >= T_TABLE) {
            // Repeats on each tick from T_TABLE on and affects every Button among the children,
            // not only the return button.
            this.m_6702_().forEach(w -> { if(w instanceof Button) ((Button)w).f_93624_ = true; });
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        // ticksOpen plus the partial tick, for example 40.5 halfway between ticks 40 and 41, so
        // that fades and movements use a continuous value.
        float animTick = ticksOpen + partialTick;
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;

        // --- Layer 1: Intro Text "MATCH ENDED" ---
        if (animTick > T_INTRO && animTick < T_VERDICT + 60) {
            // The fade-in ratio spans 20 ticks; at animTick 10 it is 0.5. After T_VERDICT the
            // value becomes 1 minus a ratio over 10 ticks, which is 0.5 at 45. That ratio reaches
            // 1 at 50, so from then on the alpha > 0 test stops drawing even though the outer
            // window runs to 100.
            float alpha = Mth.m_14036_((animTick - T_INTRO) / 20f, 0f, 1f);
            if (animTick > T_VERDICT) alpha = 1.0f - Mth.m_14036_((animTick - T_VERDICT) / 10f, 0f, 1f);

            if (alpha > 0) {
                gfx.m_280168_().m_85836_();
                gfx.m_280168_().m_252880_(cx, 40, 0);
                gfx.m_280168_().m_85841_(2.0f, 2.0f, 1.0f);
                // The alpha goes into the top byte of an ARGB colour over RGB 0xFFFFFF; for
                // example, alpha 0.5 gives 127 << 24.
                int col = ((int)(alpha * 255) << 24) | 0xFFFFFF;
                gfx.m_280653_(this.f_96547_, Component.m_237115_("screen.totalwar.match_ended"), 0, 0, col);
                gfx.m_280168_().m_85849_();
            }
        }

        // --- Layer 2: Verdict (CHAMPIONS / DEFEAT) ---
        if (animTick > T_VERDICT) {
            // After T_TABLE the title sits small near the top. Before that it is drawn large at cy
            // - 50.
            boolean mini = animTick > T_TABLE;
            float scale = mini ? 1.5f : 4.0f;
            int y = mini ? 15 : cy - 50; // 缩小后回到顶部

            // 如果正在从大变小 (T_TABLE -> T_TABLE+20)
            if (animTick > T_TABLE && animTick < T_TABLE + 20) {
                // t runs from 0 to 1 over the 20 ticks after T_TABLE and is passed with the start
                // and end values. At animTick 230, for example, t is 0.5, halfway between the
                // large and small layouts.
                float t = (animTick - T_TABLE) / 20f;
                y = (int)Mth.m_14179_(t, cy - 50, 15);
                scale = Mth.m_14179_(t, 4.0f, 1.5f);
            }

            Component title = report.isVictory ? Component.m_237115_("screen.totalwar.verdict.victory") : Component.m_237115_("screen.totalwar.verdict.defeat");
            int color = report.isVictory ? 0xFFD700 : 0xFF0000;

            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(cx, y, 0);
            gfx.m_280168_().m_85841_(scale, scale, 1.0f);
            // 描边
            gfx.m_280614_(this.f_96547_, title, -this.f_96547_.m_92852_(title)/2 + 2, 2, 0x33000000, false);
            // The title is centred by shifting it left by half its width. The call above draws the
            // same text 2 pixels lower and to the right in low-alpha black, behind this one.
            gfx.m_280614_(this.f_96547_, title, -this.f_96547_.m_92852_(title)/2, 0, color, false);
            gfx.m_280168_().m_85849_();
        }

        // --- Layer 3: MVP Showcase ---
        // 显示在 T_MVP 到 T_TABLE 之间
        if (animTick > T_MVP && animTick < T_TABLE + 20) {
            float alpha = 1.0f;
            // Fades out over the 20 ticks after T_TABLE, in step with the window's end at T_TABLE
            // + 20; once alpha drops to 0.1 or below, the whole row is skipped.
            if (animTick > T_TABLE) alpha = 1.0f - Mth.m_14036_((animTick - T_TABLE) / 20f, 0f, 1f);

            if (alpha > 0.1f && report.mvps != null) {
                // At most three awards are shown; any further entries in mvps are ignored.
                int count = Math.min(3, report.mvps.size());
                int step = 120;
                // Centres the row. With cx 200 and count 3, startX is 80 and the models stand at
                // 80, 200 and 320; with a single award, startX is simply cx.
                int startX = cx - (count - 1) * step / 2;

                for (int i = 0; i < count; i++) {
                    MatchEndReport.MvpAward mvp = report.mvps.get(i);

                    int x = startX + i * step;
                    // 简单的站位高低 (模仿领奖台)
                    int podiumOffset = (count == 3 && i == 1) ? -10 : 0;
                    // Only when there are three awards does the middle one stand 10 pixels higher
                    // than the others.
                    int y = cy + 60 + podiumOffset;

                    // 渲染 3D 实体
                    Player pEntity = getRenderPlayer(mvp);
                    // getRenderPlayer returns null when there is no level, award or uuid; in that
                    // case only the text is drawn.
                    if (pEntity != null) {
                        // 在指定位置渲染，缩放大小设为 40
                        InventoryScreen.m_274545_(gfx, x, y, 40, 0, 0, pEntity);
                    }

                    // 文字信息在模型下方
                    int textY = y + 15; // 模型脚下留出一点点空隙

                    // 姓名
                    int alphaInt = (int)(alpha * 255) << 24;
                    // At full alpha, alphaInt is 255 << 24, which sets the sign bit of the int;
                    // OR-ing in the RGB part still yields the intended ARGB value.
                    gfx.m_280137_(this.f_96547_, mvp.playerName, x, textY, 0xFFFFFF | alphaInt);

                    // These switch expressions over the award enum have no default. Adding a
                    // constant therefore fails compilation here and in the colour switch below
                    // until both are extended.
                    Component rankName = switch (mvp.type) {
                        case MOST_KILLS -> Component.m_237115_("screen.totalwar.mvp.rank.most_kills");
                        case MOST_DEATHS -> Component.m_237115_("screen.totalwar.mvp.rank.most_deaths");
                        case MOST_DAMAGE -> Component.m_237115_("screen.totalwar.mvp.rank.most_damage");
                        case MOST_HEAL -> Component.m_237115_("screen.totalwar.mvp.rank.most_heal");
                        case MOST_SCORE -> Component.m_237115_("screen.totalwar.mvp.rank.most_score");
                        case VEHICLE_MASTER -> Component.m_237115_("screen.totalwar.mvp.rank.vehicle_master");
                    };
                    int rankCol = switch(mvp.type) {
                        case MOST_KILLS -> 0xFF5555;
                        case MOST_DEATHS -> 0xAAAAAA;
                        case MOST_DAMAGE -> 0xFFAA00;
                        case MOST_HEAL -> 0x55FFAA;
                        case MOST_SCORE -> 0xFFD700;
                        case VEHICLE_MASTER -> 0x55FF55;
                    };

                    // 奖项名称
                    gfx.m_280653_(this.f_96547_, rankName, x, textY + 12, rankCol | alphaInt);
                    // 数值
                    gfx.m_280137_(this.f_96547_, mvp.displayValue, x, textY + 24, 0xCCCCCC | alphaInt);
                }
            }
        }

        // --- Layer 4: Stats Table ---
        // 淡入
        if (animTick > T_TABLE) {
            // The table fades in over 20 ticks. The background alpha tops out at 180 of 255, while
            // the text reaches 255.
            float alpha = Mth.m_14036_((animTick - T_TABLE) / 20f, 0f, 1f);
            int bgAlpha = (int)(alpha * 180) << 24;
            int textAlpha = (int)(alpha * 255) << 24;

            int tableTopY = 50;
            int tableWidth = 140;
            int gap = 20;

            List<MatchEndReport.PlayerStat> teamA = new ArrayList<>();
            List<MatchEndReport.PlayerStat> teamB = new ArrayList<>();

            // Only team "A" goes into the left table; any other value, including null, lands in
            // the right-hand table.
            for (MatchEndReport.PlayerStat stat : report.allPlayers) {
                if ("A".equals(stat.team)) teamA.add(stat);
                else teamB.add(stat);
            }

            // 左侧表格 (Team A/Red)
            int leftX = cx - tableWidth - gap / 2;
            // With a table width of 140 and a gap of 20, the left table spans cx - 150 to cx - 10
            // and the right one spans cx + 10 to cx + 150.
            renderTeamColumn(gfx, Component.m_237115_("screen.totalwar.team.red"), 0xFF5555, teamA, leftX, tableTopY, tableWidth, bgAlpha, textAlpha);

            // 右侧表格 (Team B/Blue)
            int rightX = cx + gap / 2;
            renderTeamColumn(gfx, Component.m_237115_("screen.totalwar.team.blue"), 0x5555FF, teamB, rightX, tableTopY, tableWidth, bgAlpha, textAlpha);
        }

        // Widgets, including the return button, are drawn only from T_TABLE on, matching the tick
        // when the tick handler reveals them.
        if (ticksOpen >= T_TABLE) {
            super.m_88315_(gfx, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Draws one team's 150-pixel-high panel at x, y: a title, a separator, up to nine player rows
     * and a totals footer. bgAlpha and textAlpha arrive already shifted into the top byte and are
     * OR-ed into each colour.
     */
    private void renderTeamColumn(GuiGraphics gfx, Component teamName, int teamColor, List<MatchEndReport.PlayerStat> players, int x, int y, int width, int bgAlpha, int textAlpha) {
        int height = 150;

        // 表格背景
        gfx.m_280509_(x, y, x + width, y + height, 0x000000 | bgAlpha);

        // 队伍标题
        gfx.m_280653_(this.f_96547_, teamName, x + width / 2, y + 5, teamColor | textAlpha);

        // 标题栏分割线
        gfx.m_280656_(x + 5, x + width - 5, y + 18, 0xFF888888);

        // 队员列表
        int rowStart = y + 25;
        // Rows start 25 pixels below the top. Nine rows of 12 put the last one at y + 121, just
        // above the footer separator at y + 125.
        int rowHeight = 12;
        // The totals add up only the rows that are drawn, so players beyond the ninth are left out
        // of both sums.
        int sumScore = 0;
        int sumKills = 0;

        // 绘制每一行
        for (int i = 0; i < Math.min(players.size(), 9); i++) { // 最多显示9人
            MatchEndReport.PlayerStat stat = players.get(i);
            sumScore += stat.score;
            sumKills += stat.kills;

            int rowY = rowStart + i * rowHeight;

            // 高亮本人
            boolean me = stat.uuid.equals(Minecraft.m_91087_().f_91074_.m_20148_());
            // A row whose uuid equals the local player's uuid gets the highlight colour. stat.uuid
            // must be non-null for the equals call.
            int color = me ? 0xFFD700 : 0xFFFFFF;

            // 名字 (左对齐)
            // 简单截断过长的名字
            String name = truncate(stat.name, 10);
            // Names longer than 10 characters are cut by truncate and end with two dots.
            gfx.m_280488_(this.f_96547_, name, x + 5, rowY, color | textAlpha);

            // K/D (居中)
            String kd = stat.kills + "/" + stat.deaths;
            gfx.m_280137_(this.f_96547_, kd, x + width - 40, rowY, 0xAAAAAA | textAlpha);

            // Score (最右)
            gfx.m_280488_(this.f_96547_, String.valueOf(stat.score), x + width - 25, rowY, 0xFFAA00 | textAlpha);
        }

        // --- Footer: Totals ---
        int footerY = y + height - 20;
        // 分割线
        gfx.m_280656_(x + 5, x + width - 5, footerY - 5, 0xFF888888);

        gfx.m_280430_(this.f_96547_, Component.m_237115_("screen.totalwar.summary.total"), x + 5, footerY, 0xCCCCCC | textAlpha);
        // Sum Kills
        gfx.m_280430_(this.f_96547_, Component.m_237110_("screen.totalwar.summary.kills", sumKills), x + 50, footerY, 0xAAAAAA | textAlpha);
        // Sum Score (总分右下角显示)
        gfx.m_280430_(this.f_96547_, Component.m_237110_("screen.totalwar.summary.score", sumScore), x + width - 45, footerY, 0xFFAA00 | textAlpha);
    }

    /**
     * Cuts str to len characters and appends two dots; for example, "Commander_Alpha" with len 10
     * becomes "Commander_..". A null str throws.
     */
    private String truncate(String str, int len) {
        if (str.length() <= len) return str;
        return str.substring(0, len) + "..";
    }

    private void playSound(SoundEvent sound, float pitch) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(sound, pitch));
    }

    /**
     * Prefers the real entity with the award's uuid from the client level when its m_5833_ check
     * is false. Otherwise it returns a cached RemotePlayer built from the uuid and name, whose
     * m_5833_ is overridden to return false. Returns null when there is no level, award or uuid.
     */
    private Player getRenderPlayer(MatchEndReport.MvpAward mvp) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mvp == null || mvp.uuid == null) {
            return null;
        }
        Player real = mc.f_91073_.m_46003_(mvp.uuid);
        if (real != null && !real.m_5833_()) {
            return real;
        }
        // computeIfAbsent builds the display player once per uuid and later frames reuse it. Its
        // name therefore comes from the first award seen for that uuid.
        return renderPlayers.computeIfAbsent(mvp.uuid, id ->
            new RemotePlayer(mc.f_91073_, new GameProfile(id, mvp.playerName)) {
                @Override
                public boolean m_5833_() {
                    return false;
                }
            }
        );
    }

    @Override
    public boolean m_7043_() { return false; }
}
