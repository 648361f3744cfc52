/*
 * Swaps the standard death screen for WarRespawnScreen while WarClientState has a respawn pending,
 * passing in the stored match id, name and seconds.
 */
package org.jaltavex.TotalWar.client;

import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.jaltavex.TotalWar.client.screen.WarRespawnScreen;

public class WarRespawnScreenHandler {
	/**
	 * An instance method, so it only receives events once an instance of this class is registered
	 * on an event bus.
	 */
	@SubscribeEvent
	public void onScreenOpening(ScreenEvent.Opening event) {
		if (!(event.getNewScreen() instanceof DeathScreen)) {
			return;
		}

		// With no respawn pending, the death screen opens unchanged.
		if (!WarClientState.hasRespawnPending()) {
			return;
		}

		event.setNewScreen(new WarRespawnScreen(
			WarClientState.getRespawnMatchId(),
			WarClientState.getRespawnMatchName(),
			WarClientState.getRespawnSeconds()
		));
	}
}
