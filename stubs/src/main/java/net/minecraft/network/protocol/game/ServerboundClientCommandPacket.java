// Stand-in for Minecraft 1.20.1's ServerboundClientCommandPacket: only what this project calls, written from its callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ServerboundClientCommandPacket implements Packet<ServerGamePacketListener> {
    private final Action action;

    public ServerboundClientCommandPacket(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public enum Action {
        PERFORM_RESPAWN,
        REQUEST_STATS
    }
}
