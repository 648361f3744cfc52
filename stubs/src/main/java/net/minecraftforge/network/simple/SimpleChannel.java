// Stand-in for Forge 47's SimpleChannel: only what this project calls, written from its callers.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalClient;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Messages between the local client and the integrated server. Each message is encoded into a
 * FriendlyByteBuf (index byte, then the encoder's bytes) when sent, and decoded on the receiving
 * side from a task queued on that side (MinecraftServer.execute or Minecraft.execute), never
 * inline. Messages to a player whose client lacks the channel are dropped.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Class<?>, Handler<?>> byType = new HashMap<>();
    private final Map<Integer, Handler<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    private record Handler<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer,
            NetworkDirection direction) {
    }

    /** A direction, when given, is the only way the message may travel. */
    public synchronized <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) {
            throw new IllegalArgumentException("Message index " + index + " is outside 0..255");
        }
        if (byIndex.containsKey(index) || byType.containsKey(messageType)) {
            throw new IllegalStateException("Message index " + index + " or type " + messageType.getName()
                    + " is already registered on " + name);
        }
        Handler<MSG> handler = new Handler<>(index, messageType, encoder, decoder, messageConsumer, direction.orElse(null));
        byIndex.put(index, handler);
        byType.put(messageType, handler);
    }

    /** Whether the client on this connection has this channel. */
    public boolean isRemotePresent(Connection connection) {
        return connection.remoteChannels.containsKey(name);
    }

    /** Plain: this channel's protocol version. */
    public String version() {
        return version;
    }

    /**
     * Plain: the login check of the client's version (NetworkRegistry.ABSENT when it lacks the
     * channel); a client with the channel checks this side's version in turn.
     */
    public boolean acceptsClient(Connection connection) {
        String remote = connection.remoteChannels.getOrDefault(name, NetworkRegistry.ABSENT);
        return serverAcceptedVersions.test(remote) && (remote.equals(NetworkRegistry.ABSENT) || clientAcceptedVersions.test(version));
    }

    /** From the local client to the server; the server sees the ServerPlayer with the client player's UUID. */
    public <MSG> void sendToServer(MSG message) {
        UUID playerId = LocalClient.playerId();
        if (playerId == null) {
            throw new IllegalStateException("sendToServer needs a client with a player");
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            LOGGER.warn("No server to receive {} on {}", message.getClass().getSimpleName(), name);
            return;
        }
        FriendlyByteBuf wire = encode(message, NetworkDirection.PLAY_TO_SERVER);
        server.execute(() -> {
            ServerPlayer sender = server.m_6846_().m_11259_(playerId);
            if (sender != null && isRemotePresent(sender.f_8906_.f_9742_)) {
                receive(wire, NetworkDirection.PLAY_TO_SERVER, sender);
            }
        });
    }

    /** To the target's client; dropped when that client lacks the channel. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        ServerPlayer player = (ServerPlayer) target.getInput();
        if (!isRemotePresent(player.f_8906_.f_9742_)) {
            return;
        }
        FriendlyByteBuf wire = encode(message, NetworkDirection.PLAY_TO_CLIENT);
        Minecraft.m_91087_().execute(() -> receive(wire, NetworkDirection.PLAY_TO_CLIENT, null));
    }

    @SuppressWarnings("unchecked")
    private synchronized <MSG> FriendlyByteBuf encode(MSG message, NetworkDirection direction) {
        Handler<MSG> handler = (Handler<MSG>) byType.get(message.getClass());
        if (handler == null) {
            throw new IllegalArgumentException("Message type " + message.getClass().getName() + " is not registered on " + name);
        }
        if (handler.direction() != null && handler.direction() != direction) {
            throw new IllegalStateException(message.getClass().getSimpleName() + " is registered for " + handler.direction()
                    + ", not " + direction);
        }
        FriendlyByteBuf wire = new FriendlyByteBuf(Unpooled.buffer());
        wire.writeByte(handler.index());
        handler.encoder().accept(message, wire);
        return wire;
    }

    private void receive(FriendlyByteBuf wire, NetworkDirection direction, ServerPlayer sender) {
        int index = wire.readUnsignedByte();
        Handler<?> handler;
        synchronized (this) {
            handler = byIndex.get(index);
        }
        if (handler == null) {
            LOGGER.error("Received unknown message index {} on {}", index, name);
            return;
        }
        dispatch(handler, wire, direction, sender);
    }

    private <MSG> void dispatch(Handler<MSG> handler, FriendlyByteBuf wire, NetworkDirection direction, ServerPlayer sender) {
        MSG message = handler.decoder().apply(wire);
        if (wire.isReadable()) {
            LOGGER.warn("{} left {} bytes unread on {}", handler.type().getSimpleName(), wire.readableBytes(), name);
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        handler.consumer().accept(message, () -> context);
        if (!context.getPacketHandled()) {
            LOGGER.warn("{} was not marked handled on {}", handler.type().getSimpleName(), name);
        }
    }
}
