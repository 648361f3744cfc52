/*
 * Runs once from client setup. It installs the handler that turns server packets into client state
 * and screens, and links the war menu type to its screen. It then registers each HUD,
 * world-render, particle, respawn, tab-list and key listener on the Forge bus. Every listener is a
 * fresh instance, so a second call would register a second copy of each.
 */
package org.jaltavex.TotalWar;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.common.MinecraftForge;

import org.jaltavex.TotalWar.client.BoundaryWallRenderer;
import org.jaltavex.TotalWar.client.ClientPacketHandlerImpl;
import org.jaltavex.TotalWar.client.PointEffectEmitter;
import org.jaltavex.TotalWar.client.PointMarkerRenderer;
import org.jaltavex.TotalWar.client.TeamMarkerRenderer;
import org.jaltavex.TotalWar.client.WarClientKeyHandler;
import org.jaltavex.TotalWar.client.WarHudRenderer;
import org.jaltavex.TotalWar.client.WarRespawnScreenHandler;
import org.jaltavex.TotalWar.client.WarTabOverlayRenderer;
import org.jaltavex.TotalWar.gui.WarMenuRegistry;
import org.jaltavex.TotalWar.gui.WarMenuScreen;
import org.jaltavex.TotalWar.net.WarNetwork;

public class WarControlClient {

    public static void init() {
        WarNetwork.setClientHandler(new ClientPacketHandlerImpl());
        // Maps the war menu type to a factory that builds a WarMenuScreen from the menu, inventory
        // and title.
        MenuScreens.m_96206_(WarMenuRegistry.WAR_MENU.get(), (menu, inventory, title) -> new WarMenuScreen(menu, inventory, title));
        MinecraftForge.EVENT_BUS.register(new WarHudRenderer());
        MinecraftForge.EVENT_BUS.register(new PointMarkerRenderer());
        MinecraftForge.EVENT_BUS.register(new TeamMarkerRenderer());
        MinecraftForge.EVENT_BUS.register(new BoundaryWallRenderer());
        MinecraftForge.EVENT_BUS.register(new PointEffectEmitter());
        MinecraftForge.EVENT_BUS.register(new WarRespawnScreenHandler());
        MinecraftForge.EVENT_BUS.register(new WarTabOverlayRenderer());
        MinecraftForge.EVENT_BUS.register(new WarClientKeyHandler());
    }
}
