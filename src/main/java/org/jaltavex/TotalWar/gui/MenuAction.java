/*
 * Callback that takes a server player; MenuLayout runs it for a slot.
 */
package org.jaltavex.TotalWar.gui;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface MenuAction {
    void run(ServerPlayer player);
}
