/*
 * Puts a player into a team of a match on request. The handler maps the sent index to a Team,
 * other than NEUTRAL, and records it in the match's own player data. It then updates the
 * scoreboard team, calls markTeamSeen, and teleports the player to that team's base if one is set.
 * Last, it switches the player to ADVENTURE, resets their state and opens class selection.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.config.SpawnPos;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchManager;
import org.jaltavex.TotalWar.match.PlayerMatchData;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.WarNetwork;

public class SelectTeamPacket {
    private final String matchId;
    private final int teamId;

    public SelectTeamPacket(String matchId, int teamId) {
        this.matchId = matchId;
        this.teamId = teamId;
    }

    public static void encode(SelectTeamPacket msg, FriendlyByteBuf buffer) {
        buffer.m_130070_(msg.matchId);
        buffer.m_130130_(msg.teamId);
    }

    public static SelectTeamPacket decode(FriendlyByteBuf buffer) {
        return new SelectTeamPacket(buffer.m_130277_(), buffer.m_130242_());
    }

    public static void handle(SelectTeamPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            WarControl wc = WarControl.get();
            MatchManager mm = wc == null ? null : wc.getMatchManager();
            if (mm == null) return;
            MatchInstance match = mm.getMatchById(msg.matchId);
            if (match == null) return;
            
            Team team = Team.NEUTRAL;
            // Indexes outside Team.values() leave the team as NEUTRAL, and NEUTRAL then becomes A,
            // so the result is never NEUTRAL. For example, an index of 99 joins A.
            if (msg.teamId >= 0 && msg.teamId < Team.values().length) {
                team = Team.values()[msg.teamId];
            }
            if (team == Team.NEUTRAL) team = Team.A; // Default fallback

            System.out.println("WAR_DEBUG: Player " + player.m_7755_().getString() + " joining team: " + team);

            // This uses the match's player data, not MatchManager's, and creates an entry on first
            // join.
            PlayerMatchData data = match.getPlayerData(player.m_20148_());
            if (data == null) {
                data = new PlayerMatchData(player.m_20148_());
                data.team = team;
                match.addPlayer(player.m_20148_(), data);
            } else {
                data.team = team;
                // Changing team clears classId, so the player must pick a class again in the
                // screen opened at the end.
                data.classId = null;
            }

            match.assignPlayerToScoreboardTeam(player, team);
            match.markTeamSeen(team);

            // Any team other than A uses base B. With no base set, the player stays in place but
            // is still reset below.
            SpawnPos spawn = team == Team.A ? match.getBaseWorldA() : match.getBaseWorldB();
            if (spawn != null) {
                player.m_8999_(match.getLevel(), spawn.x, spawn.y, spawn.z, spawn.yaw, spawn.pitch);
            }
            player.m_143403_(GameType.ADVENTURE);
            player.m_150109_().m_6211_();
            player.m_21153_(player.m_21233_());
            player.m_36324_().m_38705_(20);
            player.m_21219_();
            // This is called last, so class selection opens only after team, position and state
            // are set.
            WarNetwork.openClassSelect(player, match, match.getConfigData());
        });
        ctx.setPacketHandled(true);
    }
}
