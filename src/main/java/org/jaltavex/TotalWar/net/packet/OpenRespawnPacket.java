/*
 * Tells the client to open its respawn screen for a match, carrying the match id, the match name
 * and a seconds value. encode writes the two strings and then the seconds, and decode reads them
 * back in the same order. handle then passes the rebuilt packet to the client handler's
 * openRespawn on the main thread.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.net.ClientPacketHandler;
import org.jaltavex.TotalWar.net.WarNetwork;

public class OpenRespawnPacket {
    private final String matchId;
    private final String matchName;
    private final int seconds;

    public OpenRespawnPacket(String matchId, String matchName, int seconds) {
        this.matchId = matchId;
        this.matchName = matchName;
        this.seconds = seconds;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getMatchName() {
        return matchName;
    }

    public int getSeconds() {
        return seconds;
    }

    public static void encode(OpenRespawnPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.matchId);
        buffer.m_130070_(packet.matchName);
        // seconds is written with writeInt, a fixed four-byte int, so decode must read it with
        // readInt to stay aligned.
        buffer.writeInt(packet.seconds);
    }

    public static OpenRespawnPacket decode(FriendlyByteBuf buffer) {
        String matchId = buffer.m_130277_();
        String matchName = buffer.m_130277_();
        int seconds = buffer.readInt();
        return new OpenRespawnPacket(matchId, matchName, seconds);
    }

    public static void handle(OpenRespawnPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // If no client handler is registered, the packet is ignored.
        context.enqueueWork(() -> {
            ClientPacketHandler handler = WarNetwork.getClientHandler();
            if (handler != null) {
                handler.openRespawn(packet);
            }
        });
        context.setPacketHandled(true);
    }
}
