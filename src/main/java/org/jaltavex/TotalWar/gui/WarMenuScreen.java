/*
 * Draws a WarMenu on the client as a dark framed panel instead of a textured background. Each
 * frame draws the backdrop, then the base container screen, then the tooltip of the hovered item.
 * The background pass centers the panel, adds a header strip with an accent line, and styles each
 * active slot by menu type: tall buttons with scaled labels for the main menu, wide text rows for
 * the match list, and small framed cells for every other type. The title is drawn on its own,
 * enlarged and centered.
 */
package org.jaltavex.TotalWar.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class WarMenuScreen extends AbstractContainerScreen<WarMenu> implements MenuAccess<WarMenu> {
    private static final int BG_COLOR = 0xF0101010;
    private static final int BORDER_COLOR = 0xFF333333;
    private static final int ACCENT_COLOR = 0xFF00AAFF;

    public WarMenuScreen(WarMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Panel size in pixels; the background pass uses these two values both to center the panel
        // and as its width and height.
        this.f_97726_ = 200; 
        this.f_97727_ = 166;
        this.f_97729_ = 1000; 
        this.f_97731_ = 1000;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
        // The tooltip comes last so it draws over the slots and labels.
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Centers the panel; for example, on a 427-wide screen x = (427 - 200) / 2 = 113.
        int x = (this.f_96543_ - this.f_97726_) / 2;
        int y = (this.f_96544_ - this.f_97727_) / 2;
        
        // Blending is turned on so the translucent fill and hover colors mix with what lies behind
        // them, and it is turned off again after the slot loop.
        RenderSystem.enableBlend();
        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, BG_COLOR);
        graphics.m_280637_(x, y, this.f_97726_, this.f_97727_, BORDER_COLOR);
        graphics.m_280509_(x, y, x + this.f_97726_, y + 24, 0xFF1A1A1A);
        graphics.m_280656_(x, x + this.f_97726_, y + 24, ACCENT_COLOR);

        WarMenuType type = this.f_97732_.getMenuType();
        
        for (Slot slot : this.f_97732_.f_38839_) {
            if (!slot.m_6657_()) continue;
            
            int slotX = x + slot.f_40220_;
            int slotY = y + slot.f_40221_;
            // The hover test takes slot-relative coordinates and a 16x16 area, and adds the panel
            // offset itself.
            boolean hover = this.m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY);
            
            // Hover highlight
            int bgColor = hover ? 0x40FFFFFF : 0x20000000; 
            int borderColor = hover ? ACCENT_COLOR : 0xFF444444;
            
            if (type == WarMenuType.MAIN_MENU) {
                // Large button style
                int bw = 36;
                int bh = 60;
                // The button reaches 10 px left of and above the slot's 16x16 icon, so the icon
                // sits near the top and the label area lies below it.
                int bx = slotX - 10;
                int by = slotY - 10;
                
                graphics.m_280509_(bx, by, bx + bw, by + bh, bgColor);
                graphics.m_280637_(bx, by, bw, bh, borderColor);
                
                // Scaled label text below the icon
                String label = slot.m_7993_().m_41786_().getString();
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_85841_(0.7f, 0.7f, 1f);
                // Under the 0.7 scale each coordinate is divided by 0.7 so the text lands at the
                // intended unscaled spot. For example, bx 100 gives a center of 118 / 0.7 = 168,
                // and then half the label width, in scaled units, is subtracted to center it.
                int tx = (int)((bx + bw/2f) / 0.7f) - this.f_96547_.m_92895_(label) / 2;
                // 42 px below the button top puts the label in the lower part of the 60 px tall
                // button.
                int ty = (int)((by + 42) / 0.7f);
                graphics.m_280056_(this.f_96547_, label, tx, ty, 0xFFFFFF, false);
                // Popping the pose removes the scale, so later slots draw at normal size.
                graphics.m_280168_().m_85849_();
                
            } else if (type == WarMenuType.MATCH_LIST) {
                // Skip back button rendering in list
                if (slot.getSlotIndex() == 8) continue;
                
                int rowWidth = 160; // Row width
                int rowHeight = 20;  // Row height
                // Rows start 20 px into the panel whatever the slot's x is. They sit 2 px above
                // the slot, so the 16 px icon is centered in the 20 px row.
                int rxStart = x + 20;
                int ryStart = slotY - 2;
                
                graphics.m_280509_(rxStart, ryStart, rxStart + rowWidth, ryStart + rowHeight, bgColor);
                graphics.m_280637_(rxStart, ryStart, rowWidth, rowHeight, borderColor);
                
                // Draw match name
                String text = slot.m_7993_().m_41786_().getString();
                graphics.m_280056_(this.f_96547_, text, rxStart + 25, ryStart + 6, 0xFFFFFF, false);
            } else {
                // Button background for each slot
                graphics.m_280509_(slotX - 2, slotY - 2, slotX + 18, slotY + 18, bgColor);
                graphics.m_280637_(slotX - 2, slotY - 2, 20, 20, borderColor);
            }
        }
        
        RenderSystem.disableBlend();
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(1.2F, 1.2F, 1.2F); 
        // The title is centered in scaled space: 200 / 1.2 = 166, so a 60 px wide title gets x =
        // 53, which is 63.6 px on screen after scaling; y 6 likewise becomes 7.2.
        int scaledWidth = (int)(this.f_97726_ / 1.2F);
        int titleX = (scaledWidth - this.f_96547_.m_92852_(this.f_96539_)) / 2;
        graphics.m_280614_(this.f_96547_, this.f_96539_, titleX, 6, 0xFFFFFF, false);
        graphics.m_280168_().m_85849_();
    }
}
