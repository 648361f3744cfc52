/*
 * Carries a match's id and name, a team and a list of class summaries to the client, where handle
 * passes the packet to the client handler's openClassSelect. encode and decode must stay in step:
 * decode reads every value in exactly the order encode writes it, including the six fields of each
 * class summary. Adding or reordering a field therefore means changing both methods.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.ClientPacketHandler;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.ClassSummary;

public class OpenClassSelectPacket {
    private final String matchId;
    private final String matchName;
    private final Team team;
    private final List<ClassSummary> classes;

    public OpenClassSelectPacket(String matchId, String matchName, Team team, List<ClassSummary> classes) {
        this.matchId = matchId;
        this.matchName = matchName;
        // A null team becomes NEUTRAL, so getTeam and encode get a team value whenever the packet
        // is built here.
        this.team = team == null ? Team.NEUTRAL : team;
        this.classes = classes;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getMatchName() {
        return matchName;
    }

    public Team getTeam() {
        return team;
    }

    public List<ClassSummary> getClasses() {
        return classes;
    }

    public static void encode(OpenClassSelectPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.matchId);
        buffer.m_130070_(packet.matchName);
        // The team travels as its ordinal in one byte, and decode maps it back through
        // Team.values(), so reordering the Team constants changes what each byte means.
        buffer.writeByte(packet.team == null ? 0 : packet.team.ordinal());
        // The class count goes first so decode knows how many six-field records follow; an empty
        // list writes just a count of 0.
        buffer.m_130130_(packet.classes.size());
        for (ClassSummary cls : packet.classes) {
            buffer.m_130070_(cls.id);
            buffer.m_130070_(cls.name);
            buffer.m_130070_(cls.description);
            buffer.m_130130_(cls.limitPerTeam);
            buffer.m_130130_(cls.currentCount);
            buffer.m_130130_(cls.cost);
        }
    }

    public static OpenClassSelectPacket decode(FriendlyByteBuf buffer) {
        String matchId = buffer.m_130277_();
        String matchName = buffer.m_130277_();
        byte teamId = buffer.readByte();
        Team team = Team.NEUTRAL;
        // readByte is signed, so an ordinal above 127 arrives as a negative number; that case and
        // any value past the last constant fall back to NEUTRAL instead of indexing outside the
        // array.
        if (teamId >= 0 && teamId < Team.values().length) {
            team = Team.values()[teamId];
        }
        int count = buffer.m_130242_();
        List<ClassSummary> classes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the three m_130277_ reads and the three
            // m_130242_ reads consume the buffer in the order encode wrote id, name, description,
            // limitPerTeam, currentCount and cost.
            classes.add(new ClassSummary(buffer.m_130277_(), buffer.m_130277_(), buffer.m_130277_(),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_()));
        }
        return new OpenClassSelectPacket(matchId, matchName, team, classes);
    }

    public static void handle(OpenClassSelectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork defers the handler call to the main game thread; if no client handler is
        // registered, the packet is dropped without error.
        context.enqueueWork(() -> {
            ClientPacketHandler handler = WarNetwork.getClientHandler();
            if (handler != null) {
                handler.openClassSelect(packet);
            }
        });
        // The packet is marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
