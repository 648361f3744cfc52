// Stand-in for Minecraft 1.20.1's MenuScreens: only what this project calls, written from its callers.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Which screen shows which menu type. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    /** register. */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        synchronized (SCREENS) {
            SCREENS.put(type, factory);
        }
    }

    /** Builds the screen registered for type around menu and shows it (nothing when none is registered). */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void open(MenuType<T> type, T menu, Inventory inv, Component title) {
        ScreenConstructor<T, ?> factory;
        synchronized (SCREENS) {
            factory = (ScreenConstructor<T, ?>) SCREENS.get(type);
        }
        if (factory != null) {
            Minecraft.m_91087_().m_91152_(factory.m_96214_(menu, inv, title));
        }
    }

    /**
     * The screen bound is Screen alone (not also MenuAccess<T>), so that javac can infer a lambda
     * given to m_96206_; m_96206_ still asks for both.
     */
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        /** create. */
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
