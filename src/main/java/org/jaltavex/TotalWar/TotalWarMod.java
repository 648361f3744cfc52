/*
 * Bootstraps the mod. The constructor attaches the setup listeners and the menu registry to the
 * mod event bus, and puts a single WarControl instance on the global Forge bus. Common setup later
 * logs and registers networking, and client setup hands off to WarControlClient.init.
 */
package org.jaltavex.TotalWar;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.jaltavex.TotalWar.gui.WarMenuRegistry;
import org.jaltavex.TotalWar.net.WarNetwork;

@Mod("totalwar")
public class TotalWarMod {

    public static final String MODID = "totalwar";
    public static final Logger LOGGER = LogUtils.getLogger();
    private final WarControl warControl;

    public TotalWarMod(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        modEventBus.addListener(this::onCommonSetup);
        modEventBus.addListener(this::onClientSetup);
        WarMenuRegistry.register(modEventBus);

        warControl = new WarControl();
        MinecraftForge.EVENT_BUS.register(warControl);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("TotalWar core loaded");
        // Common setup fires on both the client and a dedicated server, so networking is
        // registered on either side.
        WarNetwork.register();
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // Client setup fires only on the physical client, so the client-only screens, renderers
        // and packet handler are touched only from here.
        WarControlClient.init();
    }
}
