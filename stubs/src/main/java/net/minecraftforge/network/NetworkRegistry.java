// Stand-in for Forge's NetworkRegistry: only what this project calls, written from its callers.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** The version a client without a channel is checked with. */
    public static final String ABSENT = "ABSENT";
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new HashMap<>();

    private NetworkRegistry() {
    }

    /** A new channel; a name can be registered once. */
    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name)) {
            throw new IllegalArgumentException("Network channel " + name + " is already registered");
        }
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion.get(), clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(name, channel);
        return channel;
    }

    /** Accepts a remote side without the channel, or with this version. */
    public static Predicate<String> acceptMissingOr(String version) {
        return remote -> ABSENT.equals(remote) || version.equals(remote);
    }

    /** Plain: every channel with its version, as a client with the mod announces them at login. */
    public static synchronized Map<ResourceLocation, String> channelVersions() {
        Map<ResourceLocation, String> versions = new HashMap<>();
        CHANNELS.forEach((name, channel) -> versions.put(name, channel.version()));
        return versions;
    }

    /** Plain: the login check, the channels whose version check refuses this client. */
    public static synchronized List<ResourceLocation> refusedChannels(Connection connection) {
        return CHANNELS.keySet().stream().filter(name -> !CHANNELS.get(name).acceptsClient(connection)).sorted().toList();
    }
}
