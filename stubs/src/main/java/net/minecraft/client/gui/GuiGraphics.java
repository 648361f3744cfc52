// Stand-in for Minecraft 1.20.1's GuiGraphics: only what this project calls, written from its callers.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Draws nothing; keeps every string drawn through it during one render, at its screen position
 * (the pose applied). Text wholly outside the active scissor area is not kept.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** Scissor areas in screen coordinates: {x1, y1, x2, y2}. */
    private final Deque<float[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();

    /** pose. */
    public PoseStack m_280168_() {
        return pose;
    }

    /** Host: the strings drawn so far, in drawing order. */
    public List<DrawnText> texts() {
        return Collections.unmodifiableList(texts);
    }

    // ---- shapes and textures: nothing to draw ----

    /** fill. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** fillGradient. */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    /** renderOutline. */
    public void m_280637_(int x, int y, int w, int h, int color) {
    }

    /** hLine. */
    public void m_280656_(int x1, int x2, int y, int color) {
    }

    /** vLine. */
    public void m_280315_(int x, int y1, int y2, int color) {
    }

    /** blit(tex, x, y, w, h, u, v, uWidth, vHeight, texW, texH). */
    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
    }

    /** blit(tex, x, y, u, v, w, h, texW, texH). */
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
    }

    /** renderItem. */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** renderItemDecorations. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    // ---- scissor ----

    /** enableScissor: later drawing is clipped to this area (and any area already active). */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        Vector3f a = pose.transform(x1, y1, 0);
        Vector3f b = pose.transform(x2, y2, 0);
        float[] area = {Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y)};
        float[] outer = scissors.peek();
        if (outer != null) {
            area = new float[] {Math.max(area[0], outer[0]), Math.max(area[1], outer[1]),
                    Math.min(area[2], outer[2]), Math.min(area[3], outer[3])};
        }
        scissors.push(area);
    }

    /** disableScissor. */
    public void m_280618_() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    // ---- text ----

    /** drawCenteredString(String). */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /** drawCenteredString(Component). */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text == null ? null : text.getString(), x, y, color);
    }

    /** drawString(String). */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    /** drawString(String, shadow): returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return x;
        }
        int width = font.m_92895_(text);
        keep(text, x, y, width, font.f_92710_, color);
        return x + width;
    }

    /** drawString(FormattedCharSequence). */
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280649_(font, text, x, y, color, true);
    }

    /** drawString(FormattedCharSequence, shadow). */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text == null ? null : text.text(), x, y, color, shadow);
    }

    /** drawString(Component). */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    /** drawString(Component, shadow). */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    /** drawWordWrap: the text split to width, one line every lineHeight pixels. */
    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            m_280649_(font, line, x, y, color, false);
            y += font.f_92710_;
        }
    }

    private void keep(String text, int x, int y, int width, int height, int color) {
        if (text.isBlank()) {
            return;
        }
        Vector3f a = pose.transform(x, y, 0);
        float[] area = scissors.peek();
        if (area != null) {
            Vector3f b = pose.transform(x + width, y + height, 0);
            float minX = Math.min(a.x, b.x);
            float maxX = Math.max(a.x, b.x);
            float minY = Math.min(a.y, b.y);
            float maxY = Math.max(a.y, b.y);
            if (maxX <= area[0] || minX >= area[2] || maxY <= area[1] || minY >= area[3]) {
                return;
            }
        }
        texts.add(new DrawnText(text, a.x, a.y, a.z, color));
    }
}
