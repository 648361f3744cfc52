/*
 * The packet has no payload: encode writes nothing and decode returns a fresh instance, so its
 * arrival alone is the request. handle queues work that finds the sending player and the match
 * manager and asks the manager to quick-join that player.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.match.MatchManager;

/**
 * Client-to-server request to join the first joinable match, as /war quick does.
 */
public class QuickJoinPacket {
    public static void encode(QuickJoinPacket msg, FriendlyByteBuf buffer) {
    }

    public static QuickJoinPacket decode(FriendlyByteBuf buffer) {
        return new QuickJoinPacket();
    }

    public static void handle(QuickJoinPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The lookup and the join run inside enqueueWork, on the game's main thread rather than
        // the network thread. A missing sender or match manager ends the work without any reply.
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
            mm.quickJoin(player);
        });
        // Marked handled at once, before the queued work has run.
        ctx.setPacketHandled(true);
    }
}
