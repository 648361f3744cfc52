// Stand-in for Forge's RegisterEvent: one plain event on the mod bus; every DeferredRegister registers on it.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
}
