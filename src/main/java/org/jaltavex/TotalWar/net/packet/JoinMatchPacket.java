/*
 * Asks the server to put the sending player into an existing match, named by its string id. The
 * handler looks up the id through the match manager and calls joinMatch only when the sender, the
 * manager and the match all exist. Any missing one ends the task with no reply to the client.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchManager;

public class JoinMatchPacket {
    /**
     * Id of the match to join, and the packet's only field.
     */
    private final String matchId;

    public JoinMatchPacket(String matchId) {
        this.matchId = matchId;
    }

    public static void encode(JoinMatchPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.matchId);
    }

    public static JoinMatchPacket decode(FriendlyByteBuf buffer) {
        return new JoinMatchPacket(buffer.m_130277_());
    }

    public static void handle(JoinMatchPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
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

            MatchInstance match = manager.getMatchById(packet.matchId);
            if (match == null) {
                return;
            }

            manager.joinMatch(player, match);
        });
        // Marked handled at once, before the queued join has run.
        context.setPacketHandled(true);
    }
}
