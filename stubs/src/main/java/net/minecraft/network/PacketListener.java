// Stand-in for Minecraft 1.20.1's PacketListener: the type bound of Packet.
package net.minecraft.network;

public interface PacketListener {
}
