/*
 * Carries the scoreboard of a match to the client: match id, both team names, a clear flag, and
 * one row per player with name, team code, kills and deaths. The constructor turns null strings
 * into empty ones and copies the player list, and getPlayers returns a fresh copy each time. As a
 * result, later changes to the caller's list or to a returned list never reach the packet's own
 * list. encode and decode share one field order. The handler passes the decoded packet to
 * updateMatchTab on the game thread when a client handler exists.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.net.ClientPacketHandler;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.TabPlayerStat;

public class MatchTabPacket {
    private final String matchId;
    private final String teamAName;
    private final String teamBName;
    private final boolean clear;
    private final List<TabPlayerStat> players;

    public MatchTabPacket(String matchId, String teamAName, String teamBName,
                          List<TabPlayerStat> players, boolean clear) {
        // Null ids and names become empty strings, so encode always has a string to write for each
        // of them.
        this.matchId = matchId == null ? "" : matchId;
        this.teamAName = teamAName == null ? "" : teamAName;
        this.teamBName = teamBName == null ? "" : teamBName;
        // A null player list becomes an empty list, so encode writes a count of 0 instead of
        // failing on size().
        this.players = players == null ? new ArrayList<>() : new ArrayList<>(players);
        this.clear = clear;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getTeamAName() {
        return teamAName;
    }

    public String getTeamBName() {
        return teamBName;
    }

    public boolean isClear() {
        return clear;
    }

    public List<TabPlayerStat> getPlayers() {
        return new ArrayList<>(players);
    }

    /**
     * On the wire clear comes before the player count, although the constructor takes it last.
     */
    public static void encode(MatchTabPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.matchId);
        buffer.m_130070_(packet.teamAName);
        buffer.m_130070_(packet.teamBName);
        buffer.writeBoolean(packet.clear);
        buffer.m_130130_(packet.players.size());
        for (TabPlayerStat stat : packet.players) {
            buffer.m_130070_(stat.getName());
            buffer.m_130070_(stat.getTeamCode());
            buffer.m_130130_(stat.getKills());
            buffer.m_130130_(stat.getDeaths());
        }
    }

    public static MatchTabPacket decode(FriendlyByteBuf buffer) {
        String matchId = buffer.m_130277_();
        String teamAName = buffer.m_130277_();
        String teamBName = buffer.m_130277_();
        boolean clear = buffer.readBoolean();
        int count = buffer.m_130242_();
        List<TabPlayerStat> players = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String name = buffer.m_130277_();
            String teamCode = buffer.m_130277_();
            int kills = buffer.m_130242_();
            int deaths = buffer.m_130242_();
            // Each row is read as name, team code, kills, deaths, the same order in which encode
            // writes them from the getters.
            players.add(new TabPlayerStat(name, teamCode, kills, deaths));
        }
        return new MatchTabPacket(matchId, teamAName, teamBName, players, clear);
    }

    public static void handle(MatchTabPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ClientPacketHandler handler = WarNetwork.getClientHandler();
            if (handler != null) {
                handler.updateMatchTab(packet);
            }
        });
        context.setPacketHandled(true);
    }
}
