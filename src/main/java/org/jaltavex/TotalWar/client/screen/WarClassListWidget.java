/*
 * Shows team classes as a scrolling selection list. Each row paints the class name, its cost and,
 * when a per-team limit exists, the current count against that limit. setClasses rebuilds the
 * entries in full and setSelectedById marks one by id. A left click marks the row, hands its
 * ClassSummary to the onSelect callback given at construction, and plays a sound. Rows read the
 * list's selection while painting, so the highlight follows the entry marked last, whether by
 * click or by id.
 */
package org.jaltavex.TotalWar.client.screen;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.jaltavex.TotalWar.net.data.ClassSummary;

public class WarClassListWidget extends AbstractSelectionList<WarClassListWidget.ClassEntry> {
    /**
     * May be null. Clicks then still select the row and play the sound but notify no one.
     */
    private final Consumer<ClassSummary> onSelect;

    public WarClassListWidget(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight, Consumer<ClassSummary> onSelect) {
        super(minecraft, width, height, top, bottom, itemHeight);
        this.onSelect = onSelect;
        this.m_93488_(false);
        this.m_93496_(false);
    }

    /**
     * Clears the existing entries first, so a second call replaces the list instead of appending
     * to it. The order of the input list is the display order.
     */
    public void setClasses(List<ClassSummary> classes) {
        this.m_93516_();
        for (ClassSummary cls : classes) {
            this.m_7085_(new ClassEntry(cls));
        }
    }

    /**
     * Searches in order for an exact, case-sensitive id match and selects only the first hit. An
     * unknown or null id leaves the selection unchanged. The onSelect callback is not fired here.
     */
    public void setSelectedById(String classId) {
        for (ClassEntry entry : this.m_6702_()) {
            if (entry.cls.id.equals(classId)) {
                this.m_6987_(entry);
                return;
            }
        }
    }

    @Override
    protected int m_5756_() {
        return this.f_93388_ - 12;
    }

    /**
     * Half the formula is a cap at 200, the other half is the width field minus 40. A width of 300
     * gives 200, and a width of 180 gives 140.
     */
    @Override
    public int m_5759_() {
        return Math.min(200, this.f_93388_ - 40);
    }

    @Override
    public void m_142291_(NarrationElementOutput narration) {
        narration.m_169146_(NarratedElementType.TITLE, Component.m_237115_("narration.totalwar.class_list"));
    }

    class ClassEntry extends AbstractSelectionList.Entry<ClassEntry> {
        final ClassSummary cls;

        ClassEntry(ClassSummary cls) {
            this.cls = cls;
        }

        @Override
        public void m_6311_(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Selection is read from the outer list on each paint, not stored in the entry.
            boolean selected = WarClassListWidget.this.m_93511_() == this;
            boolean isFull = cls.isFull();
            
            // Modern selection flat styling
            int bg;
            // A full class gets its own selected tint, so it still looks full while chosen.
            if (selected) {
                bg = isFull ? 0x66552222 : 0x66336666;
            } else if (hovered) {
                bg = 0x55333333;
            } else {
                bg = 0x33181818; // Flat tint if unselected
            }
            // The background stops 2 pixels short of the row height, leaving a gap between rows.
            graphics.m_280509_(x, y, x + entryWidth, y + entryHeight - 2, bg);

            int line1Y = y + 4;
            // With a 30-pixel row at y = 100, the name draws at 104 and the cost and count line at
            // 118.
            int line2Y = y + entryHeight - 12;

            int nameColor = 0xFFFFFF;
            int countColor = 0xAAAAAA;
            // Full takes priority over selected for text colours, so a selected full class still
            // shows both texts in the full colour.
            if (isFull) {
                nameColor = 0xFF5555;
                countColor = 0xFF5555;
            } else if (selected) {
                nameColor = 0xFFFFDD;
                countColor = 0xFFFFFF;
            }

            String countStr;
            // A negative limit means no per-team cap. No count text is drawn, and its width stays
            // 0 for the layout below.
            if (cls.limitPerTeam < 0) {
                countStr = "";
            } else if (isFull) {
                countStr = Component.m_237110_("screen.totalwar.class_list.full", cls.currentCount, cls.limitPerTeam).getString();
            } else {
                countStr = Component.m_237110_("screen.totalwar.class_list.count", cls.currentCount, cls.limitPerTeam).getString();
            }

            int countWidth = countStr.isEmpty() ? 0 : Minecraft.m_91087_().f_91062_.m_92895_(countStr);
            
            // Handle class name Marquee scrolling
            int maxNameWidth = entryWidth - 16;
            String name = cls.name;
            int nameWidth = Minecraft.m_91087_().f_91062_.m_92895_(name);
            
            // A name wider than the entry width minus 16 scrolls left at 0.02 pixels per
            // millisecond and wraps every nameWidth + 16 pixels. A second copy drawn one cycle to
            // the right fills the gap, and both are clipped to the name area. A 120-pixel name
            // gives a 136-pixel cycle, which loops every 6.8 seconds.
            if (maxNameWidth > 0 && nameWidth > maxNameWidth) {
                int padding = 16;
                int cycle = nameWidth + padding;
                double scrollSpeed = 0.02; // pixels per millisecond
                double offset = (System.currentTimeMillis() * scrollSpeed) % cycle;
                
                graphics.m_280588_(x + 8, line1Y, x + 8 + maxNameWidth, line1Y + Minecraft.m_91087_().f_91062_.f_92710_);
                graphics.m_280488_(Minecraft.m_91087_().f_91062_, name, (int) (x + 8 - offset), line1Y, nameColor);
                graphics.m_280488_(Minecraft.m_91087_().f_91062_, name, (int) (x + 8 - offset + cycle), line1Y, nameColor);
                // Pairs with the clip-area call above. Both copies of the name must be drawn
                // between the two calls.
                graphics.m_280618_();
            } else {
                graphics.m_280488_(Minecraft.m_91087_().f_91062_, name, x + 8, line1Y, nameColor);
            }

            String costStr = Component.m_237110_("screen.totalwar.class_list.cost", cls.cost).getString();
            graphics.m_280488_(Minecraft.m_91087_().f_91062_, costStr, x + 8, line2Y, 0xFFAAAAAA);
            
            if (!countStr.isEmpty()) {
                // Right-aligned 5 pixels from the entry edge, using the width measured earlier.
                graphics.m_280488_(Minecraft.m_91087_().f_91062_, countStr, x + entryWidth - countWidth - 5, line2Y, countColor);
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only button 0 is handled. Other buttons return false, so this row does not claim the
            // event.
            if (button == 0) {
                WarClassListWidget.this.m_6987_(this);
                if (WarClassListWidget.this.onSelect != null) {
                    WarClassListWidget.this.onSelect.accept(cls);
                }
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                return true;
            }
            return false;
        }
    }
}
