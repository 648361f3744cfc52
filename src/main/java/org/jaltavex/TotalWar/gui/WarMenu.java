package org.jaltavex.TotalWar.gui;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Container menu shared by every TotalWar screen. The type picks the slot arrangement, and the
 * optional layout turns server-side clicks into actions.
 */
public class WarMenu extends AbstractContainerMenu {
    private final WarMenuType type;
    private final SimpleContainer container;
    private MenuLayout layout;

    /**
     * Client-side constructor. The type id comes from the buffer written in
     * WarMenuService.openMenu, and the layout is null, so this copy never dispatches actions.
     */
    public WarMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, WarMenuType.fromId(extraData.m_130242_()), null);
    }

    public WarMenu(int containerId, Inventory playerInventory, WarMenuType type, MenuLayout layout) {
        super(WarMenuRegistry.WAR_MENU.get(), containerId);
        this.type = type;
        this.layout = layout;
        // Guards against a zero or negative row count so the container always has at least 9
        // slots. A 3-row type gets 27.
        int rows = Math.max(1, type.getRows());
        this.container = new SimpleContainer(rows * 9);

        if (type == WarMenuType.MAIN_MENU) {
            // Main menu layout: 3 big buttons spaced out in one row
            this.m_38897_(new Slot(container, 0, 40, 40)); // Left
            this.m_38897_(new Slot(container, 1, 80, 40)); // Middle
            this.m_38897_(new Slot(container, 2, 120, 40)); // Right
        } else if (type == WarMenuType.MATCH_LIST) {
            // Match list: use top rows for matches
            for (int i = 0; i < 5; i++) {
                // Five rows 22px apart at y 25, 47, 69, 91 and 113. Container indices 5 to 7 get
                // no slot.
                this.m_38897_(new Slot(container, i, 80, 25 + i * 22));
            }
            this.m_38897_(new Slot(container, 8, 150, 140)); // Back button
        } else if (type == WarMenuType.CREATE_MATCH || type == WarMenuType.TEAM_CLASS) {
            // Symmetric layout for create/team
            for (int i = 0; i < 8; i++) {
                // Eight cells in three columns, so i = 7 lands at col 1, row 2, which is (82, 70).
                int col = i % 3;
                int row = i / 3;
                this.m_38897_(new Slot(container, i, 62 + col * 20, 30 + row * 20));
            }
            this.m_38897_(new Slot(container, 8, 150, 140));
        } else if (type == WarMenuType.RESPAWN) {
            this.m_38897_(new Slot(container, 4, 80, 60));
        } else {
            // Default full grid of 9 columns per row
            int xOffset = 8;
            // 18px pitch. Six rows starting at 18 put the last row at y 108.
            int yOffset = rows <= 3 ? 32 : 18; 
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < 9; column++) {
                    this.m_38897_(new Slot(container, column + row * 9, xOffset + column * 18, yOffset + row * 18));
                }
            }
        }
    }

    public WarMenuType getMenuType() {
        return type;
    }

    public SimpleContainer getContainer() {
        return container;
    }

    public int getRows() {
        return type.getRows();
    }

    public void setLayout(MenuLayout layout) {
        this.layout = layout;
    }

    public void setItem(int index, ItemStack stack) {
        // Out-of-range indices are dropped silently instead of throwing.
        if (index >= 0 && index < container.m_6643_()) {
            container.m_6836_(index, stack);
            this.m_38946_();
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Client-side calls stop here, so only the server runs layout actions or default slot
        // handling.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        
        // Negative ids and ids past the menu's slots skip the layout and go to default handling.
        // The layout is keyed by container index, so the menu slot number is mapped to it.
        if (layout != null && slotId >= 0 && slotId < this.f_38839_.size()) {
            layout.handle(serverPlayer, this.f_38839_.get(slotId).getSlotIndex());
            // Clicks handled by the layout skip the default slot handling,
            // so items are never moved in or out of menu slots.
            return; 
        }
        super.m_150399_(slotId, button, clickType, player);
    }
}
