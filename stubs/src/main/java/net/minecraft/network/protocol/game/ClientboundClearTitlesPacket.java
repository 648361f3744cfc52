// Stand-in for Minecraft 1.20.1's ClientboundClearTitlesPacket: only what this project calls, written from its callers.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundClearTitlesPacket implements Packet<ClientGamePacketListener> {
    public ClientboundClearTitlesPacket(boolean resetTimes) {
    }
}
