// Stand-in for Minecraft 1.20.1's Slot: one container slot shown at a position in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    /** index: the slot's number inside its menu */
    public int f_40219_;
    /** x */
    public final int f_40220_;
    /** y */
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return container.getItem(slot);
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
    }

    /** hasItem */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** Forge: the slot number inside its container. */
    public int getSlotIndex() {
        return slot;
    }
}
