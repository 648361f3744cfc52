/*
 * Immutable shop entry; the constructor replaces null text with empty strings and a null stack
 * with the empty item stack, so readers never see null.
 */
package org.jaltavex.TotalWar.net.data;

import net.minecraft.world.item.ItemStack;

public class MagazineItemData {
    public final int id;
    public final String name;
    public final String description;
    public final int cost;
    public final ItemStack item;

    public MagazineItemData(int id, String name, String description, int cost, ItemStack item) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.description = description == null ? "" : description;
        this.cost = cost;
        this.item = item == null ? ItemStack.f_41583_ : item;
    }
}
