// Stand-in for Minecraft 1.20.1's AbstractContainerScreen: only what this project calls, written from its callers.
package net.minecraft.client.gui.screens.inventory;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A screen over a container menu: an image of imageWidth x imageHeight centred on the screen,
 * with the menu's slots at their offsets from its top-left corner.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    private static final int SLOT_SIZE = 16;

    /** imageWidth. */
    protected int f_97726_ = 176;
    /** imageHeight. */
    protected int f_97727_ = 166;
    /** titleLabelY. */
    protected int f_97729_ = 6;
    /** inventoryLabelY. */
    protected int f_97731_ = f_97727_ - 94;
    /** menu. */
    protected final T f_97732_;
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    @Override
    protected void m_7856_() {
        leftPos = (f_96543_ - f_97726_) / 2;
        topPos = (f_96544_ - f_97727_) / 2;
    }

    /** renderBg. */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** render: background, widgets, then the labels at the image's corner. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(leftPos, topPos, 0.0F);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    /** renderLabels: the title and the inventory's name. */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, 8, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("container.inventory"), 8, f_97731_, 0x404040, false);
    }

    /** renderTooltip: the name of the item in the slot under the pointer. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        Slot slot = slotAt(mouseX, mouseY);
        if (slot != null && slot.m_6657_()) {
            graphics.m_280614_(f_96547_, slot.m_7993_().m_41786_(), mouseX + 12, mouseY - 12, 0xFFFFFF, true);
        }
    }

    /** isHovering: the point, taken from the image's corner, is inside x, y, w, h. */
    protected boolean m_6774_(int x, int y, int w, int h, double mouseX, double mouseY) {
        double mx = mouseX - leftPos;
        double my = mouseY - topPos;
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** getMenu. */
    @Override
    public T m_6262_() {
        return f_97732_;
    }

    /** onClose: the server closes its player's menu too (queued), then the screen closes. */
    @Override
    public void m_7379_() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null && f_96541_.f_91074_ != null) {
            UUID id = f_96541_.f_91074_.m_20148_();
            server.execute(() -> {
                ServerPlayer player = server.m_6846_().m_11259_(id);
                if (player != null && player.f_36096_ != player.f_36095_) {
                    player.m_6915_();
                }
            });
        }
        super.m_7379_();
    }

    /** Plain: the slot under the pointer, or null. */
    public Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            if (m_6774_(slot.f_40220_, slot.f_40221_, SLOT_SIZE, SLOT_SIZE, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    /** A click not taken by a widget, on a slot, is sent to the server as a pick-up click. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        Slot slot = slotAt(mouseX, mouseY);
        if (slot == null) {
            return false;
        }
        int slotId = slot.f_40219_;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || f_96541_.f_91074_ == null) {
            return true;
        }
        UUID id = f_96541_.f_91074_.m_20148_();
        // Queued like a click packet: the server applies it to the menu its player has open.
        server.execute(() -> {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player != null && player.f_36096_ != null) {
                player.f_36096_.m_150399_(slotId, button, ClickType.PICKUP, player);
            }
        });
        return true;
    }
}
