/*
 * Describes one team's marker in a match: position, owner, time to live in seconds, and whether it
 * is being set or cleared. The constructor replaces null strings with empty ones and a null team
 * with NEUTRAL, so encode never meets a null field. encode and decode handle the fields in the
 * same fixed order, and handle passes the decoded packet to the client packet handler on the main
 * thread.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.ClientPacketHandler;
import org.jaltavex.TotalWar.net.WarNetwork;

/**
 * Server-to-client message that sets (active) or clears (inactive) the team marker of one team.
 */
public class TeamMarkerPacket {
    private final String matchId;
    private final Team team;
    private final double x;
    private final double y;
    private final double z;
    private final String owner;
    private final int ttlSeconds;
    private final boolean active;

    public TeamMarkerPacket(String matchId, Team team, double x, double y, double z, String owner, int ttlSeconds,
            boolean active) {
        this.matchId = matchId == null ? "" : matchId;
        this.team = team == null ? Team.NEUTRAL : team;
        this.x = x;
        this.y = y;
        this.z = z;
        this.owner = owner == null ? "" : owner;
        this.ttlSeconds = ttlSeconds;
        this.active = active;
    }

    public String getMatchId() {
        return matchId;
    }

    public Team getTeam() {
        return team;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public String getOwner() {
        return owner;
    }

    public int getTtlSeconds() {
        return ttlSeconds;
    }

    public boolean isActive() {
        return active;
    }

    public static void encode(TeamMarkerPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.matchId);
        // The team travels as its ordinal in one byte, and decode maps it back through
        // Team.values(). Reordering or inserting Team constants therefore changes which team a
        // given byte means, on both sides at once.
        buffer.writeByte(packet.team.ordinal());
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.m_130070_(packet.owner);
        buffer.m_130130_(packet.ttlSeconds);
        buffer.writeBoolean(packet.active);
    }

    /**
     * Reads the fields in exactly the order encode writes them. Moving or dropping one read shifts
     * every field after it.
     */
    public static TeamMarkerPacket decode(FriendlyByteBuf buffer) {
        String matchId = buffer.m_130277_();
        byte teamId = buffer.readByte();
        Team team = Team.NEUTRAL;
        // A byte outside 0 to values().length - 1, such as -1, leaves the team at NEUTRAL instead
        // of throwing.
        if (teamId >= 0 && teamId < Team.values().length) {
            team = Team.values()[teamId];
        }
        double x = buffer.readDouble();
        double y = buffer.readDouble();
        double z = buffer.readDouble();
        String owner = buffer.m_130277_();
        int ttlSeconds = buffer.m_130242_();
        boolean active = buffer.readBoolean();
        return new TeamMarkerPacket(matchId, team, x, y, z, owner, ttlSeconds, active);
    }

    public static void handle(TeamMarkerPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // When no client handler is registered, the marker update is dropped.
        context.enqueueWork(() -> {
            ClientPacketHandler handler = WarNetwork.getClientHandler();
            if (handler != null) {
                handler.updateTeamMarker(packet);
            }
        });
        context.setPacketHandled(true);
    }
}
