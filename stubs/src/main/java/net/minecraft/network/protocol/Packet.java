// Stand-in for Minecraft 1.20.1's Packet: only what this project calls, written from its callers.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A vanilla packet; the stand-in's packets carry their fields and plain getters only. */
public interface Packet<T extends PacketListener> {
}
