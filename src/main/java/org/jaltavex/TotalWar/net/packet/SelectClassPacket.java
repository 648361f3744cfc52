/*
 * Sends a player's class choice, with an optional spawn point, for a match to the server. The
 * handler first checks the class cost against the player's killCoins. It then asks
 * MatchManager.trySetPlayerClass to apply the choice. Finally it answers with a
 * ClassSelectResultPacket: success with an empty message, or failure with the reason.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.config.ClassDefinition;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchManager;
import org.jaltavex.TotalWar.match.PlayerMatchData;
import org.jaltavex.TotalWar.net.WarNetwork;

public class SelectClassPacket {
    private final String matchId;
    private final String classId;
    private final String spawnPointId;

    public SelectClassPacket(String matchId, String classId, String spawnPointId) {
        this.matchId = matchId;
        this.classId = classId;
        // A null spawn point is normalized to "" so encode can write it. handle turns a blank
        // value back into null.
        this.spawnPointId = spawnPointId == null ? "" : spawnPointId;
    }

    public static void encode(SelectClassPacket msg, FriendlyByteBuf buffer) {
        buffer.m_130070_(msg.matchId);
        buffer.m_130070_(msg.classId);
        buffer.m_130070_(msg.spawnPointId);
    }

    public static SelectClassPacket decode(FriendlyByteBuf buffer) {
        return new SelectClassPacket(buffer.m_130277_(), buffer.m_130277_(), buffer.m_130277_());
    }

    public static void handle(SelectClassPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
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
            // An unknown match id gets no result packet at all.
            MatchInstance match = mm.getMatchById(msg.matchId);
            if (match != null) {
                ClassDefinition cls = wc.getConfigData() == null ? null : wc.getConfigData().findClassById(msg.classId);
                PlayerMatchData data = mm.getPlayerData(player.m_20148_());
                // The coin check runs only when the class is found, costs more than 0 and the
                // manager has data for the player. For example, cost 5 with 3 coins is refused
                // here, while an unknown class id skips this check and is left to
                // trySetPlayerClass.
                if (cls != null && cls.cost > 0 && data != null && data.killCoins < cls.cost) {
                    WarNetwork.sendToClient(new ClassSelectResultPacket(false, "Недостаточно КиллКоинов."), player);
                    return;
                }
                String spawnId = msg.spawnPointId.isBlank() ? null : msg.spawnPointId;
                // trySetPlayerClass returns null on success and an error text otherwise, and that
                // text is forwarded to the client as is.
                String error = mm.trySetPlayerClass(player, match, msg.classId, spawnId);
                if (error == null) {
                    WarNetwork.sendToClient(new ClassSelectResultPacket(true, ""), player);
                } else {
                    WarNetwork.sendToClient(new ClassSelectResultPacket(false, error), player);
                }
            }
        });
        ctx.setPacketHandled(true);
    }
}
