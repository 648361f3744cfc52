/*
 * Carries a player's respawn choice to the server: a match id and an optional point id. The server
 * passes it to MatchManager.handleRespawnChoice for the named match. An empty or blank point id
 * means no point was chosen and reaches the manager as null.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchManager;

public class RespawnChoicePacket {
    private final String matchId;
    private final String pointId;

    public RespawnChoicePacket(String matchId, String pointId) {
        this.matchId = matchId;
        // Normalizing null to "" lets encode write pointId without a check. matchId, by contrast,
        // is written exactly as given.
        this.pointId = pointId == null ? "" : pointId;
    }

    public static void encode(RespawnChoicePacket msg, FriendlyByteBuf buffer) {
        buffer.m_130070_(msg.matchId);
        buffer.m_130070_(msg.pointId);
    }

    public static RespawnChoicePacket decode(FriendlyByteBuf buffer) {
        return new RespawnChoicePacket(buffer.m_130277_(), buffer.m_130277_());
    }

    public static void handle(RespawnChoicePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            WarControl wc = WarControl.get();
            MatchManager mm = wc == null ? null : wc.getMatchManager();
            if (mm == null) {
                return;
            }
            // An unknown match id is ignored, with no reply.
            MatchInstance match = mm.getMatchById(msg.matchId);
            if (match != null) {
                String pointId = msg.pointId.isBlank() ? null : msg.pointId;
                mm.handleRespawnChoice(player, match, pointId);
            }
        });
        ctx.setPacketHandled(true);
    }
}
