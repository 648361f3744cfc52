// Stand-in for Forge 1.20.1's RegisterGuiOverlaysEvent: only what this project calls, written from its callers.
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Fired on a mod's bus; the overlays it registers go into the client's HUD (gui), under that mod's namespace. */
public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    private final String namespace;
    private final ForgeGui gui;

    public RegisterGuiOverlaysEvent(String namespace, ForgeGui gui) {
        this.namespace = namespace;
        this.gui = gui;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        gui.addOverlay(new NamedGuiOverlay(new ResourceLocation(namespace, id), overlay));
    }
}
