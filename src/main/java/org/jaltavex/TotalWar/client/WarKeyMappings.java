/*
 * Registers two client key mappings, for opening the magazine and placing a team marker, under one
 * shared category on the mod event bus.
 */
package org.jaltavex.TotalWar.client;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "totalwar", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class WarKeyMappings {
public static final String CATEGORY = "key.categories.totalwar";
/**
 * Both fields are null until registerKeys runs, so code that reads them earlier must allow for
 * null.
 */
public static KeyMapping OPEN_MAGAZINE;
public static KeyMapping PLACE_TEAM_MARKER;

private WarKeyMappings() {
}

@SubscribeEvent
public static void registerKeys(RegisterKeyMappingsEvent event) {
// The second constructor argument is the default key code for each mapping.
OPEN_MAGAZINE = new KeyMapping("key.totalwar.open_magazine", 66, CATEGORY);
PLACE_TEAM_MARKER = new KeyMapping("key.totalwar.place_team_marker", 71, CATEGORY);
event.register(OPEN_MAGAZINE);
event.register(PLACE_TEAM_MARKER);
}
}
