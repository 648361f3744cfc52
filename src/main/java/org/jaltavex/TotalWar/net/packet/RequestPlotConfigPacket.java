/*
 * An empty request packet: its arrival makes the server send the plot configuration data back to
 * the sender. The queued work in handle checks, in this order, that there is a sender, that
 * m_20310_(2) holds, and that the control singleton, its match manager and its config data exist.
 * It stops silently at the first failed check and otherwise calls WarNetwork.openPlotConfig.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.match.MatchManager;
import org.jaltavex.TotalWar.net.WarNetwork;

/**
 * Client-to-server request for a fresh plot configuration list (op level 2, as /war map config).
 */
public class RequestPlotConfigPacket {
    public static void encode(RequestPlotConfigPacket msg, FriendlyByteBuf buffer) {
    }

    public static RequestPlotConfigPacket decode(FriendlyByteBuf buffer) {
        return new RequestPlotConfigPacket();
    }

    public static void handle(RequestPlotConfigPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // A player failing this check gets no reply and no error message.
            if (!player.m_20310_(2)) return;

            WarControl wc = WarControl.get();
            if (wc == null) return;

            MatchManager mm = wc.getMatchManager();
            if (mm == null) return;
            if (wc.getConfigData() == null) return;

            WarNetwork.openPlotConfig(player, mm, wc.getConfigData());
        });
        ctx.setPacketHandled(true);
    }
}
