/*
 * Carries a match's id and name, the two team names and the player names on each side to the
 * client's openTeamSelect handler. The constructor copies both player lists and turns null into an
 * empty list, so the packet owns its lists and encode can always take their size. On the wire the
 * four strings come first, then team A's names prefixed by their count, then team B's in the same
 * way, and decode reads them in that exact order.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.net.ClientPacketHandler;
import org.jaltavex.TotalWar.net.WarNetwork;

public class OpenTeamSelectPacket {
    private final String matchId;
    private final String matchName;
    private final String teamAName;
    private final String teamBName;
    private final List<String> teamAPlayers;
    private final List<String> teamBPlayers;

    public OpenTeamSelectPacket(String matchId, String matchName, String teamAName, String teamBName,
            List<String> teamAPlayers, List<String> teamBPlayers) {
        this.matchId = matchId;
        this.matchName = matchName;
        this.teamAName = teamAName;
        this.teamBName = teamBName;
        // Copies are taken here, so later changes to the caller's lists don't alter what gets
        // encoded.
        this.teamAPlayers = teamAPlayers == null ? new ArrayList<>() : new ArrayList<>(teamAPlayers);
        this.teamBPlayers = teamBPlayers == null ? new ArrayList<>() : new ArrayList<>(teamBPlayers);
    }

    public String getMatchId() {
        return matchId;
    }

    public String getMatchName() {
        return matchName;
    }

    public String getTeamAName() {
        return teamAName;
    }

    public String getTeamBName() {
        return teamBName;
    }

    public List<String> getTeamAPlayers() {
        // This returns the packet's own copy rather than a new one, so changes made through it
        // show up in later getters and in encode.
        return teamAPlayers;
    }

    public List<String> getTeamBPlayers() {
        return teamBPlayers;
    }

    public static void encode(OpenTeamSelectPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.matchId);
        buffer.m_130070_(packet.matchName);
        buffer.m_130070_(packet.teamAName);
        buffer.m_130070_(packet.teamBName);
        // Each side is count-prefixed; an empty team writes only a 0, and decode then reads no
        // names for it.
        buffer.m_130130_(packet.teamAPlayers.size());
        for (String name : packet.teamAPlayers) {
            buffer.m_130070_(name);
        }
        buffer.m_130130_(packet.teamBPlayers.size());
        for (String name : packet.teamBPlayers) {
            buffer.m_130070_(name);
        }
    }

    public static OpenTeamSelectPacket decode(FriendlyByteBuf buffer) {
        String matchId = buffer.m_130277_();
        String matchName = buffer.m_130277_();
        String teamAName = buffer.m_130277_();
        String teamBName = buffer.m_130277_();
        // Team A's count and names must be read in full before team B's count, since the two lists
        // sit back to back with no other separator; for example, ["a","b"] and [] encode as 2,
        // "a", "b", 0.
        int teamACount = buffer.m_130242_();
        List<String> teamAPlayers = new ArrayList<>();
        for (int i = 0; i < teamACount; i++) {
            teamAPlayers.add(buffer.m_130277_());
        }
        int teamBCount = buffer.m_130242_();
        List<String> teamBPlayers = new ArrayList<>();
        for (int i = 0; i < teamBCount; i++) {
            teamBPlayers.add(buffer.m_130277_());
        }
        return new OpenTeamSelectPacket(matchId, matchName, teamAName, teamBName, teamAPlayers, teamBPlayers);
    }

    public static void handle(OpenTeamSelectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The packet is handed to the client handler on the main thread; nothing happens without
        // one.
        context.enqueueWork(() -> {
            ClientPacketHandler handler = WarNetwork.getClientHandler();
            if (handler != null) {
                handler.openTeamSelect(packet);
            }
        });
        context.setPacketHandled(true);
    }
}
