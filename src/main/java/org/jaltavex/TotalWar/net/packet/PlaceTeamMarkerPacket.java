/*
 * Takes a client's request to place a team marker at a position and, on the server, checks it
 * before storing and broadcasting it. handle runs on the main thread and finds the sender's match
 * through WarControl's MatchManager. It lets the request through only when every check passes, and
 * each failed check returns silently, so a rejected request gets no reply.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchManager;
import org.jaltavex.TotalWar.match.MatchState;
import org.jaltavex.TotalWar.match.PlayerMatchData;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.WarNetwork;

public class PlaceTeamMarkerPacket {
    private final String matchId;
    private final double x;
    private final double y;
    private final double z;

    public PlaceTeamMarkerPacket(String matchId, double x, double y, double z) {
        this.matchId = matchId;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static void encode(PlaceTeamMarkerPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.matchId);
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
    }

    public static PlaceTeamMarkerPacket decode(FriendlyByteBuf buffer) {
        String matchId = buffer.m_130277_();
        double x = buffer.readDouble();
        double y = buffer.readDouble();
        double z = buffer.readDouble();
        return new PlaceTeamMarkerPacket(matchId, x, y, z);
    }

    /**
     * The checks run in order: a sender exists, a match manager exists, the sender is in a match
     * whose id equals the packet's, that match is RUNNING, the sender has player data with a team
     * other than NEUTRAL, and x and z lie inside the match's slot.
     */
    public static void handle(PlaceTeamMarkerPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            WarControl control = WarControl.get();
            MatchManager manager = control == null ? null : control.getMatchManager();
            if (manager == null) {
                return;
            }
            MatchInstance match = manager.getMatchForPlayer(player);
            // Comparing ids stops a stale or mismatched matchId from placing a marker in the match
            // the player is actually in.
            if (match == null || packet.matchId == null || !packet.matchId.equals(match.getId())) {
                return;
            }
            if (match.getState() != MatchState.RUNNING) {
                return;
            }
            PlayerMatchData data = match.getPlayerData(player.m_20148_());
            if (data == null || data.team == Team.NEUTRAL) {
                return;
            }
            // Only x and z are tested; y is taken as sent.
            if (!match.isInsideSlot(packet.x, packet.z)) {
                return;
            }
            // The marker's last argument is nowTick plus 200; for example, a game time of 1000
            // gives 1200.
            long nowTick = match.getLevel().m_46467_();
            MatchInstance.TeamMarker marker = new MatchInstance.TeamMarker(packet.x, packet.y, packet.z,
                    player.m_36316_().getName(), nowTick + 200L);
            // The marker is stored under the sender's team and then sent out with
            // WarNetwork.sendTeamMarker.
            match.setTeamMarker(data.team, marker);
            WarNetwork.sendTeamMarker(match, data.team, marker, 10);
        });
        context.setPacketHandled(true);
    }
}
