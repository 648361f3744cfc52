// Stand-in for Minecraft 1.20.1's Container: numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container extends Clearable {
    /** getContainerSize */
    int m_6643_();

    ItemStack getItem(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);
}
