// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl: a player's connection; keeps titles, handles chat.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundClearTitlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public final ServerPlayer player;
    /** connection */
    public final Connection f_9742_ = new Connection();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** send: a title is added to the player's titles, a clear-titles packet empties them; other packets are dropped */
    public void m_9829_(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            player.titles.add(title.getText());
        } else if (packet instanceof ClientboundClearTitlesPacket) {
            player.titles.clear();
        }
    }

    /**
     * Chat typed by the player: ServerChatEvent, and unless it is cancelled every online player
     * gets "<name> text" (with the event's possibly changed message).
     */
    public void chat(String text) {
        ServerChatEvent event = new ServerChatEvent(player, text, Component.m_237113_(text));
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        Component line = Component.m_237113_("<" + player.m_36316_().getName() + "> ").m_7220_(event.getMessage());
        server.m_6846_().broadcastSystemMessage(line, false);
    }
}
