// Stand-in for Forge 1.20.1's RegisterKeyMappingsEvent: only what this project calls, written from its callers.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Fired on a mod's bus; every KeyMapping made is already findable (KeyMapping.byName / byKeyCode). */
public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public void register(KeyMapping key) {
    }
}
