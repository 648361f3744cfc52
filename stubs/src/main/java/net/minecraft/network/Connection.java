// Stand-in for Minecraft 1.20.1's Connection: a player's link to its client, with the mod channels that client announced at login.
package net.minecraft.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Connection {
    /** Plain: the version of each mod channel the client has, by channel name (none for a client without the mod). */
    public final Map<ResourceLocation, String> remoteChannels = new HashMap<>();
}
