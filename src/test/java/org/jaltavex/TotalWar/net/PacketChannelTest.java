/*
 * Round-trips each packet type through WarNetwork and checks that its fields arrive intact.
 * serverToClient sends every clientbound packet to Alice's client and reads the values back from
 * WarClientState and the screen it opens. clientToServer then sends each serverbound packet from
 * Alice's client and checks the server's match and config state. fields() turns a row of values
 * into one comma-joined string, so a single assertion covers a whole packet and shows every field
 * when one differs.
 */
package org.jaltavex.TotalWar.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.client.ClientHarness;
import org.jaltavex.TotalWar.client.WarClientState;
import org.jaltavex.TotalWar.client.screen.WarClassSelectScreen;
import org.jaltavex.TotalWar.client.screen.WarLobbyScreen;
import org.jaltavex.TotalWar.client.screen.WarMagazineScreen;
import org.jaltavex.TotalWar.client.screen.WarPlotListScreen;
import org.jaltavex.TotalWar.client.screen.WarRespawnScreen;
import org.jaltavex.TotalWar.config.ControlPointConfig;
import org.jaltavex.TotalWar.gui.CinematicResultScreen;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.data.ClassSummary;
import org.jaltavex.TotalWar.net.data.MagazineItemData;
import org.jaltavex.TotalWar.net.data.MapSummary;
import org.jaltavex.TotalWar.net.data.MatchEndReport;
import org.jaltavex.TotalWar.net.data.MatchSummary;
import org.jaltavex.TotalWar.net.data.PlotBaseData;
import org.jaltavex.TotalWar.net.data.PlotDetailData;
import org.jaltavex.TotalWar.net.data.PlotPointData;
import org.jaltavex.TotalWar.net.data.PlotSlotSummary;
import org.jaltavex.TotalWar.net.data.PointMarkerData;
import org.jaltavex.TotalWar.net.data.ScenarioSummary;
import org.jaltavex.TotalWar.net.data.TabPlayerStat;
import org.jaltavex.TotalWar.net.packet.*;
import org.jaltavex.TotalWar.util.ItemStackCodec;
import org.junit.jupiter.api.Test;

/** Each of the 26 packets, encoded and decoded by the channel on its way. */
class PacketChannelTest extends ClientHarness {
    /**
     * String.valueOf turns each value into text, so a double read back prints as 6.0 even when an
     * int went in, and a list prints in brackets.
     */
    private static void fields(String expected, Object... actual) {
        assertEquals(expected, Arrays.stream(actual).map(String::valueOf).collect(Collectors.joining(",")));
    }

    /**
     * Sends from Alice's client and returns the output that a zero tick produces.
     */
    private String up(Object packet) {
        WarNetwork.sendToServer(packet);
        return run("tick 0");
    }

    @Test
    void everyPacketCrossesTheChannelWithItsFields() {
        // The clientbound half runs first; the serverbound half creates the only match.
        serverToClient();
        clientToServer();
    }

    private void serverToClient() {
        // One match, one scenario and one class summary, each with every field filled.
        send("Alice", new OpenLobbyPacket(List.of(new MatchSummary("m1", "One", "match_state.totalwar.running", 3, 16, true)),
                List.of(new ScenarioSummary("s1", "Scen", "Desc", "img:x", "MapN", "Reds", "Blues", 4, 30, 1500, 20)),
                List.of(new ClassSummary("c1", "Cee", "About", 3, 1, 2))));
        assertInstanceOf(WarLobbyScreen.class, screen());
        MatchSummary m = WarClientState.getMatches().get(0);
        fields("m1,One,match_state.totalwar.running,3,16,true", m.id, m.name, m.state, m.playerCount, m.maxPlayers, m.canJoin);
        ScenarioSummary s = WarClientState.getScenarios().get(0);
        fields("s1,Scen,Desc,img:x,MapN,Reds,Blues,4,30,1500,20", s.id, s.name, s.description, s.image, s.mapName,
                s.teamAName, s.teamBName, s.pointCount, s.defaultTimeMinutes, s.defaultScoreToWin, s.defaultMaxPlayers);
        ClassSummary c = WarClientState.getClasses().get(0);
        fields("c1,Cee,About,3,1,2", c.id, c.name, c.description, c.limitPerTeam, c.currentCount, c.cost);
        // Bob's client lacks the channel, so his empty lobby is dropped and the client state still
        // holds Alice's one match.
        send("Bob", new OpenLobbyPacket(List.of(), List.of(), List.of()));
        assertEquals(1, WarClientState.getMatches().size(), "Bob's client lacks the channel: dropped");

        // Team rosters come back as lists and print in brackets.
        send("Alice", new OpenTeamSelectPacket("m2", "Two", "Ra", "Bl", List.of("x", "y"), List.of("z")));
        fields("m2,Two,Ra,Bl,[x, y],[z]", WarClientState.getTeamSelectMatchId(), WarClientState.getTeamSelectMatchName(),
                WarClientState.getTeamSelectAName(), WarClientState.getTeamSelectBName(),
                WarClientState.getTeamSelectAPlayers(), WarClientState.getTeamSelectBPlayers());
        send("Alice", new OpenClassSelectPacket("m3", "Three", Team.B, List.of(new ClassSummary("c2", "Dee", "More", 5, 4, 1))));
        assertInstanceOf(WarClassSelectScreen.class, screen());
        c = WarClientState.getClassSelectClasses().get(0);
        fields("m3,Three,B,c2,Dee,More,5,4,1", WarClientState.getClassSelectMatchId(), WarClientState.getClassSelectMatchName(),
                WarClientState.getClassSelectTeam(), c.id, c.name, c.description, c.limitPerTeam, c.currentCount, c.cost);
        // A refusal keeps the class screen open and shows the reason; success closes it.
        send("Alice", new ClassSelectResultPacket(false, "Refused here"));
        assertTrue(show().contains("Refused here"));
        send("Alice", new ClassSelectResultPacket(true, ""));
        assertNull(screen());
        // Sets the respawn-pending flag as well as the match and the seconds left.
        send("Alice", new OpenRespawnPacket("m4", "Four", 7));
        assertInstanceOf(WarRespawnScreen.class, screen());
        fields("true,m4,Four,7", WarClientState.hasRespawnPending(), WarClientState.getRespawnMatchId(),
                WarClientState.getRespawnMatchName(), WarClientState.getRespawnSeconds());

        // Twenty-two values, each read back by one getter in the same order.
        send("Alice", new MatchHudPacket("m5", 11, 12, 1, 2, 900, 345, true, 6, false, -10, -20, 30, 40,
                1.5, 2.5, 3.5, 4.5, 5.5, 6.5, 7.5, 8.5));
        fields("m5,11,12,1,2,900,345,true,6,true,-10,-20,30,40,1.5,2.5,3.5,4.5,5.5,6.5,7.5,8.5",
                WarClientState.getActiveMatchId(), WarClientState.getScoreA(), WarClientState.getScoreB(),
                WarClientState.getOwnedA(), WarClientState.getOwnedB(), WarClientState.getScoreToWin(),
                WarClientState.getTimeRemainingSeconds(), WarClientState.isMatchRunning(), WarClientState.getKillCoins(),
                WarClientState.hasWorldBounds(), WarClientState.getSlotMinX(), WarClientState.getSlotMinZ(),
                WarClientState.getSlotMaxX(), WarClientState.getSlotMaxZ(), WarClientState.getBaseAX(),
                WarClientState.getBaseAY(), WarClientState.getBaseAZ(), WarClientState.getBaseARadius(),
                WarClientState.getBaseBX(), WarClientState.getBaseBY(), WarClientState.getBaseBZ(), WarClientState.getBaseBRadius());
        // The radius, sent as 6, reads back as 6.0, and the negative progress keeps its sign.
        send("Alice", new MatchPointsPacket("m5", List.of(new PointMarkerData("p1", "Pee", 1.5, 2.5, 3.5, 6, Team.B, -42.5, 9))));
        PointMarkerData p = WarClientState.getPointMarkers().get(0);
        fields("p1,Pee,1.5,2.5,3.5,6.0,B,-42.5,9", p.id, p.name, p.x, p.y, p.z, p.radius, p.owner, p.progress, p.spawnCooldownSeconds);
        send("Alice", new MatchTabPacket("m5", "Ra", "Bl", List.of(new TabPlayerStat("Alice", "A", 3, 4)), false));
        TabPlayerStat t = WarClientState.getTabPlayers().get(0);
        fields("m5,Ra,Bl,Alice,A,3,4", WarClientState.getTabMatchId(), WarClientState.getTabTeamAName(),
                WarClientState.getTabTeamBName(), t.getName(), t.getTeamCode(), t.getKills(), t.getDeaths());
        send("Alice", new TeamMarkerPacket("m5", Team.A, 1.25, 2.5, 3.75, "Bob", 10, true));
        fields("true,m5,A,1.25,2.5,3.75,Bob", WarClientState.hasTeamMarker(), WarClientState.getTeamMarkerMatchId(),
                WarClientState.getTeamMarkerTeam(), WarClientState.getTeamMarkerX(), WarClientState.getTeamMarkerY(),
                WarClientState.getTeamMarkerZ(), WarClientState.getTeamMarkerOwner());
        // A marker packet with the flag false clears the marker.
        send("Alice", new TeamMarkerPacket("m5", Team.A, 0, 0, 0, "", 0, false));
        assertFalse(WarClientState.hasTeamMarker());
        // ItemStackCodec reads "minecraft:golden_apple*3" as three golden apples, which the stack
        // prints as "3 minecraft:golden_apple". The kill coin count 8 also reaches the client.
        send("Alice", new OpenMagazinePacket("m5", 8, List.of(new MagazineItemData(4, "Apple", "Tasty", 2,
                ItemStackCodec.decode("minecraft:golden_apple*3")))));
        assertInstanceOf(WarMagazineScreen.class, screen());
        MagazineItemData i = WarClientState.getMagazineItems().get(0);
        fields("8,4,Apple,Tasty,2,3 minecraft:golden_apple", WarClientState.getKillCoins(), i.id, i.name, i.description, i.cost, i.item);

        // One slot summary, reused in the detail packet below.
        PlotSlotSummary slot = new PlotSlotSummary(2, "map2", "Map Two", 32, 48, 200, 300, true, false);
        send("Alice", new OpenPlotConfigPacket(List.of(slot), List.of(new MapSummary("map2", "Map Two"))));
        assertInstanceOf(WarPlotListScreen.class, screen());
        PlotSlotSummary sl = WarClientState.getPlotSlots().get(0);
        MapSummary ms = WarClientState.getPlotMaps().get(0);
        fields("2,map2,Map Two,32,48,200,300,true,false,map2,Map Two", sl.index, sl.mapId, sl.displayName, sl.sizeX,
                sl.sizeZ, sl.offsetX, sl.offsetZ, sl.generated, sl.active, ms.id, ms.name);
        // A full 128 by 128 colour grid of 16384 entries, with one marked value at index 5.
        int[] colors = new int[128 * 128];
        colors[5] = 0xFF123456;
        // Base B is null here and arrives as a base whose set flag is false. The point's int
        // coordinates read back as doubles.
        send("Alice", new PlotDetailPacket(new PlotDetailData(slot, 1, 2, 3, 4, 5, 6, new PlotBaseData(true, 1.5, 2.5, 3.5, 90f, -10f),
                null, List.of(new PlotPointData("q", "Que", 1, 2, 3, 4)), colors)));
        PlotDetailData d = WarClientState.getPlotDetail();
        PlotPointData q = d.points.get(0);
        // 0xFF123456 is a negative int, and string concatenation prints it in the same signed
        // decimal that String.valueOf gives the decoded entry.
        fields("map2,48,1,2,3,4,5,6,true,1.5,2.5,3.5,90.0,-10.0,false,q,Que,1.0,2.0,3.0,4.0,16384," + 0xFF123456, d.slot.mapId,
                d.slot.sizeZ, d.minX, d.minY, d.minZ, d.maxX, d.maxY, d.maxZ, d.baseA.set, d.baseA.x, d.baseA.y, d.baseA.z,
                d.baseA.yaw, d.baseA.pitch, d.baseB.set, q.id, q.name, q.x, q.y, q.z, q.radius, d.mapColors.length, d.mapColors[5]);

        UUID alice = player("Alice").m_20148_();
        // The report names Blues as the winner while Alice's entry is on team A, and her result
        // screen shows DEFEAT.
        MatchEndReport report = new MatchEndReport();
        report.winnerTeamName = "Blues";
        report.allPlayers = List.of(new MatchEndReport.PlayerStat(alice, "Alice", "A", 4, 2, 150, 1));
        report.mvps = List.of(new MatchEndReport.MvpAward(alice, "Alice", MatchEndReport.MvpType.MOST_DEATHS, "Deaths: 2"));
        send("Alice", new MatchEndPacket(report));
        assertInstanceOf(CinematicResultScreen.class, screen());
        // After 101 ticks the screen shows the result and the MVP award. After 130 more it shows
        // the player row with 4/2 and 150.
        String shown = run("tick 101", "show");
        assertTrue(shown.contains("DEFEAT") && shown.contains("Most Deaths") && shown.contains("Deaths: 2"), shown);
        shown = run("tick 130", "show");
        assertTrue(shown.contains("Alice") && shown.contains("4/2") && shown.contains("150"), shown);
    }

    private void clientToServer() {
        saveExampleMap();
        // 25 minutes is 1500 seconds. The first packet starts generating the map, so after 20
        // ticks the same request creates the match.
        up(new CreateMatchPacket("example_scenario", 25, 1500, 20));
        run("tick 20");
        up(new CreateMatchPacket("example_scenario", 25, 1500, 20));
        MatchInstance match = matches().getMatchForPlayer(player("Alice"));
        fields("1500,1500,20", match.getTimeLimitSeconds(), match.getScoreToWin(), match.getMaxPlayers());
        // Bob joins to meet the two-player minimum. 4001 ticks cover the 200-second countdown,
        // which is 4000 ticks at 20 per second, plus one.
        run("as Bob", "/war quick", "as Alice", "tick 4001");
        String id = match.getId();
        // Team index 1 selects team B.
        up(new SelectTeamPacket(id, 1));
        assertEquals(Team.B, data("Alice").team);
        up(new SelectClassPacket(id, "engineer", ""));
        assertEquals("engineer", data("Alice").classId);
        // The marker is stored for Alice's team B with her as owner.
        up(new PlaceTeamMarkerPacket(id, 210.5, 70.25, 220.75));
        MatchInstance.TeamMarker marker = match.getTeamMarker(Team.B);
        fields("210.5,70.25,220.75,Alice", marker.x, marker.y, marker.z, marker.ownerName);
        // The shop's first item, Golden Apple, comes from the server's config.
        up(new RequestMagazinePacket());
        assertInstanceOf(WarMagazineScreen.class, screen());
        assertEquals("Golden Apple", WarClientState.getMagazineItems().get(0).name);
        // An unknown item id is refused in chat.
        assertTrue(up(new BuyMagazineItemPacket(99)).contains("[Alice] chat: Shop item not found: 99"));
        // Alice walks away before the respawn choice, and the empty point id sends her back to her
        // base, B.
        run("move 100 65 100");
        up(new RespawnChoicePacket(id, ""));
        assertEquals(227.5, player("Alice").m_20185_(), 1e-6, "back at base B");
        // Adds point echo to example_map with name Echo, radius 7.5 and position 3.25 66 4.75. The
        // edit lands in the loaded config.
        up(new PlotActionPacket(PlotActionPacket.ActionType.ADD_POINT, "example_map", "", "echo", "Echo", 7.5, 3.25, 66, 4.75, ""));
        ControlPointConfig echo = WarControl.get().getConfigData().findMapById("example_map").points.stream()
                .filter(pt -> pt.id.equals("echo")).findAny().orElseThrow();
        fields("Echo,7.5,3.25,66.0,4.75", echo.name, echo.radius, echo.pos.x, echo.pos.y, echo.pos.z);
        up(new RequestPlotDetailPacket("example_map"));
        // The detail now lists four points, echo among them.
        assertEquals(4, WarClientState.getPlotDetail().points.size());
        up(new RequestPlotConfigPacket());
        assertEquals("example_map", WarClientState.getPlotSlots().get(0).mapId);
        // Returning to the hub takes Alice out of the match. Joining by id and quick join each put
        // her back in the same instance.
        up(new ReturnToHubPacket());
        assertNull(matches().getMatchForPlayer(player("Alice")));
        up(new JoinMatchPacket(id));
        assertSame(match, matches().getMatchForPlayer(player("Alice")));
        up(new ReturnToHubPacket());
        up(new QuickJoinPacket());
        assertSame(match, matches().getMatchForPlayer(player("Alice")));
    }
}
