// Stand-in for Minecraft 1.20.1's ServerGamePacketListener: the listener type of server-bound packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ServerGamePacketListener extends PacketListener {
}
