package org.jaltavex.TotalWar.client;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;

import org.jaltavex.TotalWar.HostHarness;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.PlayerMatchData;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.junit.jupiter.api.BeforeEach;

/** Alice's client state is static: each test starts from an empty one. */
public abstract class ClientHarness extends HostHarness {
    @BeforeEach
    void clearClientState() {
        WarClientState.clearHudData();
        WarClientState.clearPointMarkers();
        WarClientState.clearLocalMarker();
        WarClientState.setActiveMatch("", "");
        WarClientState.setLobbyData(List.of(), List.of(), List.of());
        WarClientState.setPlotConfig(List.of(), List.of());
        WarClientState.setPlotDetail(null);
    }

    /** The text Alice's open screen draws, or else her HUD and level labels. */
    protected String show() {
        return run("show");
    }

    protected Screen screen() {
        return host.client().f_91080_;
    }

    /** Sends packets through the mod's channel to a player's client and lets them arrive. */
    protected void send(String name, Object... packets) {
        for (Object packet : packets) {
            WarNetwork.sendToClient(packet, player(name));
        }
        run("tick 0");
    }

    protected PlayerMatchData data(String name) {
        return matches().getPlayerData(player(name).m_20148_());
    }

    /** Bob creates the example match from his menus (the first request generates the slot). */
    protected MatchInstance bobMatch() {
        saveExampleMap();
        run("as Bob", "/war", "slot 2", "slot 0", "tick 20", "/war", "slot 2", "slot 0", "as Alice");
        return matches().getMatchForPlayer(player("Bob"));
    }

    /** A running example match; Alice picked team A on her team screen and sees the class screen. */
    protected MatchInstance aliceOnTeamA() {
        MatchInstance match = startMatch();
        run("click 300 200", "show");
        return match;
    }
}
