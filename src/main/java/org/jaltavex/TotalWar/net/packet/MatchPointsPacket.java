/*
 * Sends the full list of capture point markers for a match to the client, which passes it to
 * updateMatchPoints. Each point is written in this order: id, name, x, y, z, radius, owner byte,
 * progress, spawn cooldown. decode reads the same sequence back into PointMarkerData and turns the
 * owner byte back into a Team.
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
import org.jaltavex.TotalWar.net.data.PointMarkerData;

public class MatchPointsPacket {
    private final String matchId;
    private final List<PointMarkerData> points;

    public MatchPointsPacket(String matchId, List<PointMarkerData> points) {
        this.matchId = matchId;
        this.points = points;
    }

    public String getMatchId() {
        return matchId;
    }

    public List<PointMarkerData> getPoints() {
        return points;
    }

    public static void encode(MatchPointsPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.matchId);
        // The count goes first so that decode knows how many point records follow.
        buffer.m_130130_(packet.points.size());
        for (PointMarkerData point : packet.points) {
            buffer.m_130070_(point.id);
            buffer.m_130070_(point.name);
            buffer.writeDouble(point.x);
            buffer.writeDouble(point.y);
            buffer.writeDouble(point.z);
            // Radius and progress are narrowed to float on the wire, so the client gets them at
            // float precision only.
            buffer.writeFloat((float) point.radius);
            // The owner is sent as its enum ordinal in one byte, with null written as 0. This
            // relies on Team having the same constant order on both sides.
            buffer.writeByte(point.owner == null ? 0 : point.owner.ordinal());
            buffer.writeFloat((float) point.progress);
            buffer.m_130130_(point.spawnCooldownSeconds);
        }
    }

    public static MatchPointsPacket decode(FriendlyByteBuf buffer) {
        String matchId = buffer.m_130277_();
        int count = buffer.m_130242_();
        List<PointMarkerData> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String id = buffer.m_130277_();
            String name = buffer.m_130277_();
            double x = buffer.readDouble();
            double y = buffer.readDouble();
            double z = buffer.readDouble();
            float radius = buffer.readFloat();
            byte teamId = buffer.readByte();
            float progress = buffer.readFloat();
            int cooldownSeconds = buffer.m_130242_();
            // The owner stays NEUTRAL unless the byte is a valid ordinal. A negative byte, or one
            // past the last Team constant, falls back to NEUTRAL instead of throwing.
            Team owner = Team.NEUTRAL;
            if (teamId >= 0 && teamId < Team.values().length) {
                owner = Team.values()[teamId];
            }
            points.add(new PointMarkerData(id, name, x, y, z, radius, owner, progress, cooldownSeconds));
        }
        return new MatchPointsPacket(matchId, points);
    }

    public static void handle(MatchPointsPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ClientPacketHandler handler = WarNetwork.getClientHandler();
            if (handler != null) {
                handler.updateMatchPoints(packet);
            }
        });
        context.setPacketHandled(true);
    }
}
