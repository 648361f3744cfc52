// Stand-in for Minecraft 1.20.1's AbstractSelectionList: only what this project calls, written from its callers.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

/**
 * A vertical list of rows itemHeight high, laid out from y0 plus the header height (scroll amount
 * is always 0). Rows span getRowLeft .. getRowLeft + getRowWidth; a click at or right of the
 * scrollbar position is not on a row.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerEventHandler
        implements Renderable, NarratableEntry {
    protected final int itemHeight;
    /** width. */
    protected int f_93388_;
    protected int y0;
    protected int y1;
    /** x1 (right edge). */
    protected int f_93392_;
    /** x0 (left edge). */
    protected int f_93393_;
    protected int headerHeight;
    protected double scrollAmount;
    private boolean renderBackground = true;
    private final List<E> children = new ArrayList<>();
    private E selected;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93388_ = width;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
        this.f_93393_ = 0;
        this.f_93392_ = width;
    }

    /** setRenderBackground. */
    public void m_93488_(boolean render) {
        this.renderBackground = render;
    }

    /** setRenderTopAndBottom. */
    public void m_93496_(boolean render) {
    }

    /** setRenderHeader. */
    protected void m_93473_(boolean render, int headerHeight) {
        this.headerHeight = render ? headerHeight : 0;
    }

    /** clearEntries. */
    protected void m_93516_() {
        children.clear();
        selected = null;
        setFocusedChild(null);
    }

    /** addEntry: returns its index. */
    protected int m_7085_(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    /** getSelected. */
    public E m_93511_() {
        return selected;
    }

    /** setSelected. */
    public void m_6987_(E entry) {
        this.selected = entry;
    }

    /** getRowLeft: rows are centred in the list by default. */
    public int m_5747_() {
        return f_93393_ + (f_93388_ - m_5759_()) / 2;
    }

    /** getScrollbarPosition. */
    protected int m_5756_() {
        return f_93392_ - 6;
    }

    /** getRowWidth. */
    public int m_5759_() {
        return 220;
    }

    /** setLeftPos. */
    public void m_93507_(int x0) {
        this.f_93393_ = x0;
        this.f_93392_ = x0 + f_93388_;
    }

    /** children. */
    @Override
    public final List<E> m_6702_() {
        return children;
    }

    /** renderBackground. */
    protected void m_7733_(GuiGraphics graphics) {
    }

    /** renderSelection. */
    protected void m_240140_(GuiGraphics graphics, int top, int width, int height, int outerColor, int innerColor) {
        int left = f_93393_ + (f_93388_ - width) / 2;
        graphics.m_280509_(left, top - 2, left + width, top + height + 2, outerColor);
        graphics.m_280509_(left + 1, top - 1, left + width - 1, top + height + 1, innerColor);
    }

    /** Plain: the top of row index. */
    protected int rowTop(int index) {
        return y0 + headerHeight - (int) scrollAmount + index * itemHeight;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (renderBackground) {
            m_7733_(graphics);
        }
        int left = m_5747_();
        int width = m_5759_();
        E hovered = entryAt(mouseX, mouseY);
        graphics.m_280588_(f_93393_, y0, f_93392_, y1);
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            if (top + itemHeight < y0 || top > y1) {
                continue;
            }
            E entry = children.get(i);
            if (entry == selected) {
                m_240140_(graphics, top, width, itemHeight - 4, m_93696_() ? 0xFFFFFFFF : 0xFF808080, 0xFF000000);
            }
            entry.m_6311_(graphics, i, top, left, width, itemHeight, mouseX, mouseY, entry == hovered, partialTick);
        }
        graphics.m_280618_();
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= f_93393_ && mouseX < f_93392_ && mouseY >= y0 && mouseY < y1;
    }

    /** Plain: the row under the pointer, or null (off the rows, or at or right of the scrollbar). */
    public E entryAt(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY) || mouseX >= m_5756_()) {
            return null;
        }
        int left = m_5747_();
        if (mouseX < left || mouseX >= left + m_5759_()) {
            return null;
        }
        int offset = (int) Math.floor(mouseY - y0 - headerHeight + scrollAmount);
        if (offset < 0) {
            return null;
        }
        int index = offset / itemHeight;
        return index < children.size() ? children.get(index) : null;
    }

    /** A click goes to the row under the pointer; a row that takes it is selected and focused. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        E entry = entryAt(mouseX, mouseY);
        if (entry == null || !entry.m_6375_(mouseX, mouseY, button)) {
            return false;
        }
        setFocusedChild(entry);
        m_6987_(entry);
        return true;
    }

    public abstract static class Entry<E extends AbstractSelectionList.Entry<E>> implements GuiEventListener {
        private boolean focused;

        /** render. */
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override
        public void m_93692_(boolean focused) {
            this.focused = focused;
        }

        @Override
        public boolean m_93696_() {
            return focused;
        }
    }
}
