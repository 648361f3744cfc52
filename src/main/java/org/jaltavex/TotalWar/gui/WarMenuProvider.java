/*
 * Carries what one server-side WarMenu needs: its type, title, click layout and item content.
 * m_5446_ returns the title for the screen. m_7208_ builds a fresh WarMenu with the layout
 * attached and then lets the content fill its container, so each opening gets its own container.
 */
package org.jaltavex.TotalWar.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class WarMenuProvider implements MenuProvider {
    private final WarMenuType type;
    private final Component title;
    private final MenuLayout layout;
    private final MenuContent content;

    public WarMenuProvider(WarMenuType type, Component title, MenuLayout layout, MenuContent content) {
        this.type = type;
        this.title = title;
        this.layout = layout;
        this.content = content;
    }

    @Override
    public Component m_5446_() {
        return title;
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        WarMenu menu = new WarMenu(containerId, inventory, type, layout);
        // Content is optional; with null the menu opens with every container slot empty, but
        // clicks still reach the layout.
        if (content != null) {
            content.apply(menu);
        }
        return menu;
    }

    public WarMenuType getMenuType() {
        return type;
    }
}
