/*
 * Registers the deployment timer HUD overlay on the mod event bus, on the client only, so that it
 * draws above all other overlays.
 */
package org.jaltavex.TotalWar.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "totalwar", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class WarClientEvents {
    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("deployment_timer", WarDeploymentOverlay.HUD_DEPLOYMENT);
    }
}
