/*
 * Collects item stacks by slot number, and apply later copies each one into a WarMenu. Setting a
 * slot twice keeps only the last stack, and apply does nothing when no slot is set.
 */
package org.jaltavex.TotalWar.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

public class MenuContent {
    private final Map<Integer, ItemStack> items = new HashMap<>();

    public void setItem(int slot, ItemStack stack) {
        items.put(slot, stack);
    }

    public void apply(WarMenu menu) {
        for (Map.Entry<Integer, ItemStack> entry : items.entrySet()) {
            menu.setItem(entry.getKey(), entry.getValue());
        }
    }
}
