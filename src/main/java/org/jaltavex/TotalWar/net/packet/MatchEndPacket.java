/*
 * Carries the end-of-match report from server to client and opens a CinematicResultScreen with it.
 * encode writes the victory flag and the winner team name, then a count-prefixed list of player
 * stats, then a count-prefixed list of MVP awards. decode builds a fresh MatchEndReport by reading
 * them back in exactly that order. The handler goes through DistExecutor so that the screen code
 * runs only on the client.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.ArrayList;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.gui.CinematicResultScreen;
import org.jaltavex.TotalWar.net.data.MatchEndReport;

public class MatchEndPacket {
    private final MatchEndReport report;

    public MatchEndPacket(MatchEndReport report) {
        this.report = report;
    }

    public static void encode(MatchEndPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.report.isVictory);
        buf.m_130070_(msg.report.winnerTeamName);
        
        // Stats
        buf.writeInt(msg.report.allPlayers.size());
        for (MatchEndReport.PlayerStat p : msg.report.allPlayers) {
            buf.m_130077_(p.uuid);
            buf.m_130070_(p.name);
            // A null team is written as "N", so the string sent here is never null.
            buf.m_130070_(p.team != null ? p.team : "N");
            buf.writeInt(p.kills);
            buf.writeInt(p.deaths);
            buf.writeInt(p.score);
            buf.writeInt(p.vehiclesDestroyed);
        }
        
        // MVPs
        buf.writeInt(msg.report.mvps.size());
        for (MatchEndReport.MvpAward mvp : msg.report.mvps) {
            buf.m_130077_(mvp.uuid);
            buf.m_130070_(mvp.playerName);
            buf.m_130068_(mvp.type);
            buf.m_130070_(mvp.displayValue);
        }
    }

    public static MatchEndPacket decode(FriendlyByteBuf buf) {
        MatchEndReport report = new MatchEndReport();
        report.isVictory = buf.readBoolean();
        report.winnerTeamName = buf.m_130277_();
        
        // Counts are read with readInt to match the writeInt in encode. Each count drives its
        // loop, so any mismatch would shift every field read after it.
        int pCount = buf.readInt();
        report.allPlayers = new ArrayList<>();
        for (int i = 0; i < pCount; i++) {
            // Java evaluates constructor arguments left to right, so these reads follow the write
            // order: uuid, name, team, kills, deaths, score, vehiclesDestroyed.
            report.allPlayers.add(new MatchEndReport.PlayerStat(
                buf.m_130259_(), buf.m_130277_(), buf.m_130277_(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()
            ));
        }
        
        int mCount = buf.readInt();
        report.mvps = new ArrayList<>();
        for (int i = 0; i < mCount; i++) {
            // The same left-to-right rule matches the writes: uuid, player name, MvpType enum,
            // display value.
            report.mvps.add(new MatchEndReport.MvpAward(
                buf.m_130259_(), buf.m_130277_(), buf.m_130066_(MatchEndReport.MvpType.class), buf.m_130277_()
            ));
        }
        return new MatchEndPacket(report);
    }

    public static void handle(MatchEndPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.handle(msg)));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Kept in its own nested class so that its use of Minecraft and the screen is reached only
     * when DistExecutor runs it on the client.
     */
    static class ClientHandler {
        public static void handle(MatchEndPacket msg) {
            Minecraft.m_91087_().m_91152_(new CinematicResultScreen(msg.report));
        }
    }
}
