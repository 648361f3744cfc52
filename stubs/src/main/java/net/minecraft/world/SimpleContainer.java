// Stand-in for Minecraft 1.20.1's SimpleContainer: a fixed number of slots in memory.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = NonNullList.withSize(size, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Unlike Minecraft, which caps the stack at the container's limit and calls setChanged,
        // this stub does neither.
        items.set(slot, stack);
    }

    @Override
    public void m_6211_() {
        items.clear();
    }
}
