/*
 * Sends a client's settings for a new match to the server: scenario id, length in minutes, score
 * needed to win and player cap. The server then creates the match and puts the sender in it. The
 * four fields are written and read in the same order. The handler checks for a sender, a match
 * manager and loaded config data, then passes the values unchanged to createMatchAndJoin.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.match.MatchManager;

public class CreateMatchPacket {
    private final String scenarioId;
    private final int timeMinutes;
    private final int scoreToWin;
    private final int maxPlayers;

    public CreateMatchPacket(String scenarioId, int timeMinutes, int scoreToWin, int maxPlayers) {
        this.scenarioId = scenarioId;
        this.timeMinutes = timeMinutes;
        this.scoreToWin = scoreToWin;
        this.maxPlayers = maxPlayers;
    }

    public static void encode(CreateMatchPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(packet.scenarioId);
        buffer.m_130130_(packet.timeMinutes);
        buffer.m_130130_(packet.scoreToWin);
        buffer.m_130130_(packet.maxPlayers);
    }

    public static CreateMatchPacket decode(FriendlyByteBuf buffer) {
        return new CreateMatchPacket(
                buffer.m_130277_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_()
        );
    }

    /**
     * The three client-supplied numbers reach createMatchAndJoin exactly as decoded, because this
     * handler does no range check on them.
     */
    public static void handle(CreateMatchPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            WarControl control = WarControl.get();
            MatchManager manager = control == null ? null : control.getMatchManager();
            // Config data must be loaded, even though this handler never reads it. Without it the
            // request is dropped with no reply to the client.
            if (manager == null || control.getConfigData() == null) {
                return;
            }

            manager.createMatchAndJoin(
                    player,
                    packet.scenarioId,
                    packet.timeMinutes,
                    packet.scoreToWin,
                    packet.maxPlayers
            );
        });
        // Set right away on the network thread, before the queued task has run.
        context.setPacketHandled(true);
    }
}
