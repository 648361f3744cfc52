// Stand-in for Minecraft 1.20.1's Inventory: 36 main slots (0-8 the hotbar), 4 armour, offhand, a selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /** items (36 main slots) */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    /** armor: feet 0, legs 1, chest 2, head 3 */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_);
    /** The selected hotbar slot, 0..8. */
    public int selected;

    public Inventory(Player player) {
    }

    public ItemStack getSelected() {
        return f_35974_.get(selected);
    }

    /** Takes one item, or the whole stack, out of the selected slot. */
    public ItemStack removeFromSelected(boolean wholeStack) {
        ItemStack stack = getSelected();
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.split(wholeStack ? stack.getCount() : 1);
        if (stack.m_41619_()) {
            f_35974_.set(selected, ItemStack.f_41583_);
        }
        return taken;
    }

    /**
     * add: merges into matching stacks, then fills empty main slots; the stack shrinks by what
     * fits. True when all of it fitted.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && ItemStack.isSameItemSameTags(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.split(stack.getMaxStackSize()));
            }
        }
        return stack.m_41619_();
    }

    private List<NonNullList<ItemStack>> compartments() {
        return List.of(f_35974_, f_35975_, f_35976_);
    }

    /** getContainerSize: 36 + 4 + 1 */
    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    /** Slot numbers: 0-35 main, 36-39 armour, 40 offhand. */
    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> list : compartments()) {
            if (slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    /** setItem */
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments()) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    /** clearContent */
    @Override
    public void m_6211_() {
        for (NonNullList<ItemStack> list : compartments()) {
            list.clear();
        }
    }
}
