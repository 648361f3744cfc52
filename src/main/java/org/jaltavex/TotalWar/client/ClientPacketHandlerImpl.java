/*
 * Client side of the packet handler. Each callback copies packet contents into the static
 * WarClientState, and the open-style callbacks also replace the current screen. Update callbacks
 * only change state, which renderers and the HUD read later. Team select and class select share a
 * pair of pending flags: setting one clears the other, and the team screen is not rebuilt for the
 * same match.
 */
package org.jaltavex.TotalWar.client;

import net.minecraft.client.Minecraft;

import org.jaltavex.TotalWar.client.screen.WarClassSelectScreen;
import org.jaltavex.TotalWar.client.screen.WarLobbyScreen;
import org.jaltavex.TotalWar.client.screen.WarMagazineScreen;
import org.jaltavex.TotalWar.client.screen.WarPlotListScreen;
import org.jaltavex.TotalWar.client.screen.WarRespawnScreen;
import org.jaltavex.TotalWar.client.screen.WarTeamSelectScreen;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.ClientPacketHandler;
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

public class ClientPacketHandlerImpl implements ClientPacketHandler {
    @Override
    public void openLobby(OpenLobbyPacket packet) {
        WarClientState.setLobbyData(packet.getMatches(), packet.getScenarios(), packet.getClasses());
        Minecraft.m_91087_().m_91152_(new WarLobbyScreen());
    }

    @Override
    public void openTeamSelect(OpenTeamSelectPacket packet) {
        // Read before the state is overwritten below, so it still holds the match the team screen
        // was last built for.
        String heldMatchId = WarClientState.getTeamSelectMatchId();
        WarClientState.setActiveMatch(packet.getMatchId(), packet.getMatchName());
        WarClientState.setTeamSelectData(packet.getMatchId(), packet.getMatchName(), packet.getTeamAName(), packet.getTeamBName(), packet.getTeamAPlayers(), packet.getTeamBPlayers());
        Minecraft mc = Minecraft.m_91087_();
        // True when the open screen is already a team selection screen.
        boolean isTeamScreen = mc.f_91080_ instanceof WarTeamSelectScreen;
        boolean hasTeam = WarClientState.getClassSelectTeam() != Team.NEUTRAL;
        // Opening on its own needs a player that passes the m_5833_ check, no pending class or
        // respawn prompt, and a class-select team of NEUTRAL.
        boolean canAutoOpen = mc.f_91074_ != null
                && mc.f_91074_.m_5833_()
                && !WarClientState.isClassSelectPending()
                && !WarClientState.hasRespawnPending()
                && !hasTeam;
        // Team select stays pending if its screen is showing or could open. Class select pending
        // is always cleared, so a team packet cancels an outstanding class prompt.
        WarClientState.setTeamSelectPending(isTeamScreen || canAutoOpen);
        WarClientState.setClassSelectPending(false);
        if (!isTeamScreen && !canAutoOpen) {
            return;
        }
        // An open team screen for the same match is left in place. For example, if the held id
        // equals the packet id, the method returns here; a different match id builds a new screen.
        if (isTeamScreen && packet.getMatchId().equals(heldMatchId)) {
            return;
        }
        mc.m_91152_(new WarTeamSelectScreen(packet.getMatchId(), packet.getMatchName(), packet.getTeamAName(), packet.getTeamBName(), packet.getTeamAPlayers(), packet.getTeamBPlayers()));
    }

    @Override
    public void openClassSelect(OpenClassSelectPacket packet) {
        WarClientState.setActiveMatch(packet.getMatchId(), packet.getMatchName());
        WarClientState.setClassSelectData(packet.getMatchId(), packet.getMatchName(), packet.getTeam(), packet.getClasses());
        // The mirror of openTeamSelect: class select becomes the pending prompt and team select is
        // cleared.
        WarClientState.setClassSelectPending(true);
        WarClientState.setTeamSelectPending(false);
        Minecraft.m_91087_().m_91152_(new WarClassSelectScreen(packet.getMatchId(), packet.getMatchName(), packet.getTeam(), packet.getClasses()));
    }

    @Override
    public void openRespawn(OpenRespawnPacket packet) {
        WarClientState.setActiveMatch(packet.getMatchId(), packet.getMatchName());
        // Records the pending respawn, which openTeamSelect checks before opening the team screen
        // on its own.
        WarClientState.setRespawnPending(packet.getMatchId(), packet.getMatchName(), packet.getSeconds());
        Minecraft.m_91087_().m_91152_(new WarRespawnScreen(packet.getMatchId(), packet.getMatchName(), packet.getSeconds()));
    }

    @Override
    public void updateMatchPoints(MatchPointsPacket packet) {
        WarClientState.setPointMarkers(packet.getMatchId(), packet.getPoints());
    }

    @Override
    public void updateHud(MatchHudPacket packet) {
        // A clear packet drops HUD data and point markers, then returns without reading any other
        // field.
        if (packet.isClear()) {
            WarClientState.clearHudData();
            WarClientState.clearPointMarkers();
            return;
        }
        // Only the match id comes from the packet. The stored name is passed back unchanged.
        WarClientState.setActiveMatch(packet.getMatchId(), WarClientState.getActiveMatchName());
        WarClientState.setHudData(packet.getScoreA(), packet.getScoreB(), packet.getOwnedA(), packet.getOwnedB(), packet.getScoreToWin(), packet.getTimeRemainingSeconds(), packet.getKillCoins(), packet.isMatchRunning());
        // The slot rectangle and both base circles go into the state read by BoundaryWallRenderer
        // and PointEffectEmitter.
        WarClientState.setWorldBounds(packet.getSlotMinX(), packet.getSlotMinZ(), packet.getSlotMaxX(), packet.getSlotMaxZ(), packet.getBaseAX(), packet.getBaseAY(), packet.getBaseAZ(), packet.getBaseARadius(), packet.getBaseBX(), packet.getBaseBY(), packet.getBaseBZ(), packet.getBaseBRadius());
    }

    @Override
    public void updateMatchTab(MatchTabPacket packet) {
        if (packet.isClear()) {
            WarClientState.clearTabData();
            return;
        }
        WarClientState.setTabData(packet.getMatchId(), packet.getTeamAName(), packet.getTeamBName(), packet.getPlayers());
    }

    @Override
    public void updateTeamMarker(TeamMarkerPacket packet) {
        // An inactive packet clears the stored marker without comparing match ids.
        if (packet.isActive()) {
            WarClientState.setTeamMarker(packet.getMatchId(), packet.getTeam(), packet.getX(), packet.getY(), packet.getZ(), packet.getOwner(), packet.getTtlSeconds());
        } else {
            WarClientState.clearTeamMarker();
        }
    }

    @Override
    public void openPlotConfig(OpenPlotConfigPacket packet) {
        WarClientState.setPlotConfig(packet.getSlots(), packet.getMaps());
        Minecraft.m_91087_().m_91152_(new WarPlotListScreen());
    }

    @Override
    public void updatePlotDetail(PlotDetailPacket packet) {
        WarClientState.setPlotDetail(packet.getDetail());
    }

    @Override
    public void openMagazine(OpenMagazinePacket packet) {
        WarClientState.setMagazineItems(packet.getItems());
        // Every stored HUD value is passed back unchanged, except kill coins, which come from the
        // packet, and the running flag, which is forced to true.
        WarClientState.setActiveMatch(packet.getMatchId(), WarClientState.getActiveMatchName());
        WarClientState.setHudData(WarClientState.getScoreA(), WarClientState.getScoreB(), WarClientState.getOwnedA(), WarClientState.getOwnedB(), WarClientState.getScoreToWin(), WarClientState.getTimeRemainingSeconds(), packet.getKillCoins(), true);
        Minecraft.m_91087_().m_91152_(new WarMagazineScreen());
    }
}
