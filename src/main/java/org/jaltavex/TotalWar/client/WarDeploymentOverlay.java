/*
 * Draws a deployment countdown panel near the top centre of the screen while a match has not
 * started, reading the remaining seconds and running flag from WarClientState on each render call.
 * The panel, its border colour and a 60-second progress bar all follow the remaining time. Urgency
 * changes the colour at fixed thresholds, and in the last ten seconds the countdown text also
 * pulses in size.
 */
package org.jaltavex.TotalWar.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class WarDeploymentOverlay {

    /**
     * Method reference whose signature matches IGuiOverlay, so render can be passed wherever the
     * overlay interface is expected.
     */
    public static final IGuiOverlay HUD_DEPLOYMENT = WarDeploymentOverlay::render;

    // 配色方案: 科技感 / 军事感
    private static final int COLOR_BG = 0xDD111111;      // 深灰
    private static final int COLOR_TEXT_NORMAL = 0xFF4AB3FF; // 科技蓝
    private static final int COLOR_TEXT_WARN = 0xFFFFCC00;   // 警告黄
    private static final int COLOR_TEXT_CRITICAL = 0xFFFF3333; // 临界红

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        int seconds = WarClientState.getTimeRemainingSeconds();

        // 条件：未开始 且 在部署时间内(<=300s)
        if (seconds <= 0) return;
        if (seconds > 300) return;
        // Together with the two checks above, the panel shows only for 1 to 300 seconds before a
        // match starts; the -1 left by clearHudData hides it.
        if (WarClientState.isMatchRunning()) return;

        int cx = screenWidth / 2;
        int cy = 35;

        // 动画时间因子
        float time = (System.currentTimeMillis() % 1000) / 1000.0f;
        // Pulsing begins at 10 seconds but red begins only at 5, so from 6 to 10 seconds the text
        // pulses in yellow.
        boolean isCritical = seconds <= 10;

        // 根据紧急程度选择颜色
        int color = COLOR_TEXT_NORMAL;
        // Over 15 seconds stays blue, 6 to 15 is yellow and 5 or less is red; for example, 12
        // seconds gives yellow.
        if (seconds <= 5) color = COLOR_TEXT_CRITICAL;
        else if (seconds <= 15) color = COLOR_TEXT_WARN;

        // --- 背景框 ---
        int w = 220;
        // With w = 220 the panel spans 110 pixels each side of cx and runs from y 35 to 80.
        int h = 45;

        RenderSystem.enableBlend();
        // 绘制主背景
        graphics.m_280509_(cx - w / 2, cy, cx + w / 2, cy + h, COLOR_BG);

        // 绘制科技风边框
        graphics.m_280509_(cx - w / 2, cy, cx + w / 2, cy + 2, color); // 顶边
        graphics.m_280509_(cx - w / 2, cy + h - 2, cx + w / 2, cy + h, color); // 底边
        // 简单的角部装饰
        int cornerLen = 10;
        graphics.m_280509_(cx - w / 2, cy, cx - w / 2 + 2, cy + cornerLen, color); // 左上
        graphics.m_280509_(cx + w / 2 - 2, cy + h - cornerLen, cx + w / 2, cy + h, color); // 右下

        // --- 标题 ---
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(cx, cy + 6, 0);
        graphics.m_280168_().m_85841_(0.8f, 0.8f, 0.8f);
        drawCenteredString(graphics, Component.m_237115_("overlay.totalwar.deployment.title"), 0, 0, 0xAAAAAA);
        graphics.m_280168_().m_85849_();

        // --- 倒计时 ---
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(cx, cy + 20, 0);

        // 动画效果：临界时跳动
        float scale = 2.0f;
        // Outside the last ten seconds the scale stays fixed at 2.0.
        if (isCritical) {
            scale += 0.1f * Mth.m_14031_(time * (float)Math.PI); // 快速跳动
        }

        graphics.m_280168_().m_85841_(scale, scale, scale);
        drawCenteredString(graphics, Component.m_237110_("overlay.totalwar.deployment.launch", seconds), 0, 0, color);
        graphics.m_280168_().m_85849_();

        // --- 进度条 (细长的倒计时条) ---
        // 按 60s 计算比例
        int maxTimeForBar = 60;
        // The bar counts only the final minute. For example, 30 seconds gives 30/60 = 0.5, and any
        // time over 60 seconds gives a ratio above 1, passed with bounds 0 and 1.
        float progress = Mth.m_14036_((float)seconds / maxTimeForBar, 0.0f, 1.0f);

        int loadBarW = w - 20;
        // The bar is 200 pixels wide and sits 4 pixels below the panel, at y 84.
        int loadBarY = cy + h + 4;

        graphics.m_280509_(cx - loadBarW / 2, loadBarY, cx + loadBarW / 2, loadBarY + 2, 0x88000000); // 底槽
        // The fill stays centred and shrinks toward the middle; at progress 0.5 it is 100 pixels
        // wide, from cx - 50 to cx + 50.
        int currentW = (int)(loadBarW * progress);
        graphics.m_280509_(cx - currentW / 2, loadBarY, cx + currentW / 2, loadBarY + 2, color); // 填充

        RenderSystem.disableBlend();
    }

    /**
     * Shifts x left by half the measured width so that x marks the middle of the text; the final
     * false argument is passed through to m_280614_.
     */
    private static void drawCenteredString(GuiGraphics g, Component text, int x, int y, int color) {
        int width = Minecraft.m_91087_().f_91062_.m_92852_(text);
        g.m_280614_(Minecraft.m_91087_().f_91062_, text, x - width / 2, y, color, false);
    }
}
