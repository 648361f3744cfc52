/*
 * Registers the one menu type under the totalwar namespace through a deferred register. register
 * must be handed the mod event bus before registration runs, because WarMenu's constructor calls
 * WAR_MENU.get(). The factory uses the buffer constructor, so client-side menus rebuild their type
 * from the id that was sent.
 */
package org.jaltavex.TotalWar.gui;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class WarMenuRegistry {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "totalwar");

    public static final RegistryObject<MenuType<WarMenu>> WAR_MENU =
            MENUS.register("war_menu", () -> IForgeMenuType.create((containerId, inventory, buffer) ->
                    new WarMenu(containerId, inventory, buffer)));

    private WarMenuRegistry() {
    }

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
