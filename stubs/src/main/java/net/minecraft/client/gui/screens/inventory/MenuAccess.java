// Stand-in for Minecraft 1.20.1's MenuAccess: only what this project calls, written from its callers.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuAccess<T extends AbstractContainerMenu> {
    /** getMenu. */
    T m_6262_();
}
