// Stand-in for Minecraft 1.20.1's Screen: only what this project calls, written from its callers.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/** A screen: its widgets (children, in the order added) get the input the client routes to it. */
public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    private static final int KEY_ESCAPE = 256;

    /** title. */
    protected final Component f_96539_;
    /** minecraft. */
    protected Minecraft f_96541_;
    /** width. */
    public int f_96543_;
    /** height. */
    public int f_96544_;
    /** font. */
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Plain: called by the client when the screen is shown; lays it out anew at width x height. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        clearWidgets();
        m_7856_();
    }

    /** removed: called by the client when another screen (or none) replaces this one. */
    public void m_7861_() {
    }

    /** init: adds the widgets. */
    protected void m_7856_() {
    }

    /** tick. */
    public void m_86600_() {
    }

    /** onClose. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** shouldCloseOnEsc. */
    public boolean m_6913_() {
        return true;
    }

    /** isPauseScreen. */
    public boolean m_7043_() {
        return true;
    }

    /** addRenderableWidget. */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Plain: removes every widget. */
    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        setFocusedChild(null);
    }

    /** renderBackground. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    /** render: the widgets, in the order added. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(renderables)) {
            r.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** children. */
    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    /** keyPressed: Escape closes the screen when it allows; other keys go to the focused child. */
    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }
}
