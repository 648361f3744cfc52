/*
 * Asks the server for the detail of one map slot. After the same m_20310_(2), WarControl,
 * MatchManager and config checks as the plot editing packet, the server passes the sender,
 * manager, config and map id to WarNetwork.sendPlotDetail.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.match.MatchManager;
import org.jaltavex.TotalWar.net.WarNetwork;

public class RequestPlotDetailPacket {
    private final String mapId;

    public RequestPlotDetailPacket(String mapId) {
        this.mapId = mapId;
    }

    public String getMapId() {
        return mapId;
    }

    public static void encode(RequestPlotDetailPacket msg, FriendlyByteBuf buffer) {
        // A null mapId is written as empty, so the server receives "" rather than null.
        buffer.m_130070_(msg.mapId == null ? "" : msg.mapId);
    }

    public static RequestPlotDetailPacket decode(FriendlyByteBuf buffer) {
        return new RequestPlotDetailPacket(buffer.m_130277_());
    }

    public static void handle(RequestPlotDetailPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // Any failed check ends the request with no reply to the client.
            if (!player.m_20310_(2)) return;
            
            WarControl wc = WarControl.get();
            if (wc == null) return;
            
            MatchManager mm = wc.getMatchManager();
            if (mm == null) return;
            if (wc.getConfigData() == null) return;

            WarNetwork.sendPlotDetail(player, mm, wc.getConfigData(), msg.mapId);
        });
        ctx.setPacketHandled(true);
    }
}
