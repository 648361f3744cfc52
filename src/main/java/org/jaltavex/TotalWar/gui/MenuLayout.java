/*
 * Maps slot numbers to MenuAction callbacks. handle runs the callback registered for a slot with
 * the given player and does nothing for an unregistered slot. Adding a slot again replaces its
 * action.
 */
package org.jaltavex.TotalWar.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

public class MenuLayout {
    private final Map<Integer, MenuAction> actions = new HashMap<>();

    public void addAction(int slot, MenuAction action) {
        actions.put(slot, action);
    }

    public void handle(ServerPlayer player, int slot) {
        MenuAction action = actions.get(slot);
        if (action != null) {
            action.run(player);
        }
    }
}
