// Stand-in for Minecraft 1.20.1's AbstractContainerMenu: a menu's slots; syncing to a client is a no-op here.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.create();
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> type, int containerId) {
        this.menuType = type;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** broadcastChanges: nothing to send (the client shares the server's objects here) */
    public void m_38946_() {
    }

    /** sendAllDataToRemote: nothing to send */
    public void m_150429_() {
    }

    /** clicked: the plain menu moves no items */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
    }

    /** quickMoveStack */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);
}
