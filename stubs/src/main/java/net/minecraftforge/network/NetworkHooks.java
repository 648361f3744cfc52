// Stand-in for Forge's NetworkHooks: only what this project calls, written from its callers.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class NetworkHooks {
    private NetworkHooks() {
    }

    /**
     * Builds the server-side menu with the provider and makes it the player's open container. For
     * the local client, a task queued on the client builds the client-side menu from the extra
     * data through its MenuType, puts copies of the server menu's slot items in its slots (as the
     * container content packet does) and shows it with MenuScreens.open.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != player.f_36095_) {
            player.m_6915_();
        }
        int windowId = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        player.f_36096_ = menu;
        player.containerTitle = provider.m_5446_();
        if (LocalClient.is(player)) {
            MenuType<?> type = menu.getType();
            Component title = provider.m_5446_();
            List<ItemStack> items = menu.f_38839_.stream().map(slot -> slot.m_7993_().m_41777_()).toList();
            Minecraft.m_91087_().execute(() -> openOnClient(type, windowId, extraData, title, items));
        }
    }

    private static <T extends AbstractContainerMenu> void openOnClient(MenuType<T> type, int windowId,
            FriendlyByteBuf extraData, Component title, List<ItemStack> items) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null) {
            return;
        }
        Inventory inventory = minecraft.f_91074_.m_150109_();
        T menu = type.create(windowId, inventory, new FriendlyByteBuf(extraData));
        for (int i = 0; i < items.size() && i < menu.f_38839_.size(); i++) {
            menu.f_38839_.get(i).m_5852_(items.get(i));
        }
        MenuScreens.open(type, menu, inventory, title);
    }
}
