/*
 * Sends the client the three lists a lobby screen needs: match summaries, scenario summaries and
 * class summaries, which handle forwards to the client handler's openLobby on the main thread. On
 * the wire these are three count-prefixed sections in a fixed order, matches then scenarios then
 * classes, and decode rebuilds each section before moving to the next. The counts are the only
 * framing, so a field written in encode but not read in decode, or read in a different order,
 * shifts every later value.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.net.ClientPacketHandler;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.ClassSummary;
import org.jaltavex.TotalWar.net.data.MatchSummary;
import org.jaltavex.TotalWar.net.data.ScenarioSummary;

public class OpenLobbyPacket {
    private final List<MatchSummary> matches;
    private final List<ScenarioSummary> scenarios;
    private final List<ClassSummary> classes;

    public OpenLobbyPacket(List<MatchSummary> matches, List<ScenarioSummary> scenarios, List<ClassSummary> classes) {
        this.matches = matches;
        this.scenarios = scenarios;
        this.classes = classes;
    }

    public List<MatchSummary> getMatches() {
        return matches;
    }

    public List<ScenarioSummary> getScenarios() {
        return scenarios;
    }

    public List<ClassSummary> getClasses() {
        return classes;
    }

    public static void encode(OpenLobbyPacket packet, FriendlyByteBuf buffer) {
        // Each match record is three strings, two ints and a boolean, and decode's MatchSummary
        // constructor call reads them back in that order.
        buffer.m_130130_(packet.matches.size());
        for (MatchSummary match : packet.matches) {
            buffer.m_130070_(match.id);
            buffer.m_130070_(match.name);
            buffer.m_130070_(match.state);
            buffer.m_130130_(match.playerCount);
            buffer.m_130130_(match.maxPlayers);
            buffer.writeBoolean(match.canJoin);
        }
        buffer.m_130130_(packet.scenarios.size());
        for (ScenarioSummary scenario : packet.scenarios) {
            buffer.m_130070_(scenario.id);
            buffer.m_130070_(scenario.name);
            // The five optional scenario texts are replaced by an empty string when null, so
            // decode yields "" rather than null for them; the scenario id and name, and every
            // match and class string, are written without this substitution.
            buffer.m_130070_(scenario.description == null ? "" : scenario.description);
            buffer.m_130070_(scenario.image == null ? "" : scenario.image);
            buffer.m_130070_(scenario.mapName == null ? "" : scenario.mapName);
            buffer.m_130070_(scenario.teamAName == null ? "" : scenario.teamAName);
            buffer.m_130070_(scenario.teamBName == null ? "" : scenario.teamBName);
            // Four ints close each scenario record, giving seven strings and four ints in total.
            buffer.m_130130_(scenario.pointCount);
            buffer.m_130130_(scenario.defaultTimeMinutes);
            buffer.m_130130_(scenario.defaultScoreToWin);
            buffer.m_130130_(scenario.defaultMaxPlayers);
        }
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

    public static OpenLobbyPacket decode(FriendlyByteBuf buffer) {
        int matchCount = buffer.m_130242_();
        List<MatchSummary> matches = new ArrayList<>();
        for (int i = 0; i < matchCount; i++) {
            // Argument order doubles as read order: left-to-right evaluation lines the reads up
            // with id, name, state, playerCount, maxPlayers and canJoin as encoded.
            matches.add(new MatchSummary(buffer.m_130277_(), buffer.m_130277_(), buffer.m_130277_(),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.readBoolean()));
        }
        int scenarioCount = buffer.m_130242_();
        List<ScenarioSummary> scenarios = new ArrayList<>();
        for (int i = 0; i < scenarioCount; i++) {
            // Each scenario takes eleven reads, seven strings then four ints; for example, two
            // scenarios consume a count of 2 followed by twenty-two values.
            scenarios.add(new ScenarioSummary(buffer.m_130277_(), buffer.m_130277_(), buffer.m_130277_(),
                    buffer.m_130277_(), buffer.m_130277_(), buffer.m_130277_(), buffer.m_130277_(),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_()));
        }
        // The class section has the same layout as the class list in OpenClassSelectPacket, so the
        // two must change together.
        int classCount = buffer.m_130242_();
        List<ClassSummary> classes = new ArrayList<>();
        for (int i = 0; i < classCount; i++) {
            classes.add(new ClassSummary(buffer.m_130277_(), buffer.m_130277_(), buffer.m_130277_(),
                    buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_()));
        }
        return new OpenLobbyPacket(matches, scenarios, classes);
    }

    public static void handle(OpenLobbyPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The lobby is opened from the main thread through enqueueWork; if no client handler is
        // registered, nothing happens.
        context.enqueueWork(() -> {
            ClientPacketHandler handler = WarNetwork.getClientHandler();
            if (handler != null) {
                handler.openLobby(packet);
            }
        });
        context.setPacketHandled(true);
    }
}
