// Stand-in for Minecraft 1.20.1's MenuType: makes the client-side menu from the server's extra data.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.ForgeRegistries;

public class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    public T create(int windowId, Inventory inv, FriendlyByteBuf extraData) {
        return factory.create(windowId, inv, extraData);
    }

    /**
     * toString gives the menu type's registry name here, whereas the library's MenuType does not
     * override toString and keeps Object's default.
     */
    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.MENU_TYPES.getKey(this));
    }
}
