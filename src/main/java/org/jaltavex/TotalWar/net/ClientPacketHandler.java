/*
 * Declares the client-side callbacks that incoming packets are routed to: the open methods each
 * bring up a screen (lobby, team, class, respawn, plot config, magazine), and the update methods
 * refresh shown match data such as points, HUD, tab list, team markers and plot detail. Each
 * method takes exactly one packet type, so an implementation receives the decoded packet and
 * decides how to present it.
 */
package org.jaltavex.TotalWar.net;

import org.jaltavex.TotalWar.net.packet.MatchHudPacket;
import org.jaltavex.TotalWar.net.packet.MatchPointsPacket;
import org.jaltavex.TotalWar.net.packet.MatchTabPacket;
import org.jaltavex.TotalWar.net.packet.OpenClassSelectPacket;
import org.jaltavex.TotalWar.net.packet.OpenLobbyPacket;
import org.jaltavex.TotalWar.net.packet.OpenMagazinePacket;
import org.jaltavex.TotalWar.net.packet.OpenPlotConfigPacket;
import org.jaltavex.TotalWar.net.packet.OpenRespawnPacket;
import org.jaltavex.TotalWar.net.packet.OpenTeamSelectPacket;
import org.jaltavex.TotalWar.net.packet.PlotDetailPacket;
import org.jaltavex.TotalWar.net.packet.TeamMarkerPacket;

public interface ClientPacketHandler {
    void openLobby(OpenLobbyPacket packet);
    void openTeamSelect(OpenTeamSelectPacket packet);
    void openClassSelect(OpenClassSelectPacket packet);
    void openRespawn(OpenRespawnPacket packet);
    void updateMatchPoints(MatchPointsPacket packet);
    void updateHud(MatchHudPacket packet);
    void updateMatchTab(MatchTabPacket packet);
    void updateTeamMarker(TeamMarkerPacket packet);
    void openPlotConfig(OpenPlotConfigPacket packet);
    void updatePlotDetail(PlotDetailPacket packet);
    void openMagazine(OpenMagazinePacket packet);
}
