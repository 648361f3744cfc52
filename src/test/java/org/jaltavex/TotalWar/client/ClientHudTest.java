/*
 * Tests the mod's client side by driving the harness's scripted host. The tests cover registration
 * of the deployment overlay, the two key mappings and the client packet handler, and when a
 * team-select packet opens a screen. They also cover what the HUD, point labels and tab overlay
 * draw, the colour bands of the deployment countdown, and the two keys that open the shop and
 * place markers. Each test feeds input lines and then checks the printed or drawn text, the sounds
 * played, or the static client state.
 */
package org.jaltavex.TotalWar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.DrawnText;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.GameType;

import org.jaltavex.TotalWar.client.screen.WarTeamSelectScreen;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.packet.ClassSelectResultPacket;
import org.jaltavex.TotalWar.net.packet.MatchHudPacket;
import org.jaltavex.TotalWar.net.packet.OpenClassSelectPacket;
import org.jaltavex.TotalWar.net.packet.OpenTeamSelectPacket;
import org.junit.jupiter.api.Test;

/** Client set-up, the HUD and its overlays, the level labels and the two key bindings. */
class ClientHudTest extends ClientHarness {
    /**
     * The output of show() when the HUD draws nothing but its watermark. Tests compare against it
     * after leaving a match or releasing tab.
     */
    private static final String WATERMARK_ONLY = "  hud (6, 460) WAR CONTROL";

    /**
     * The sounds the client has played so far, as a single string built from the list's toString.
     */
    private String sounds() {
        return host.client().m_91106_().played().toString();
    }

    /** The colour of the deployment overlay's countdown, or null when it is not drawn. */
    private Integer launchColour(int seconds, boolean running) {
        // Only the seconds value and the running flag differ between calls. Every other field is
        // fixed, and send ticks once so the packet has arrived before the HUD is rendered.
        send("Alice", new MatchHudPacket("m1", 0, 0, 0, 0, 1000, seconds, running, 0, false,
                0, 0, 31, 31, 0, 0, 0, 0, 0, 0, 0, 0));
        // Takes the first drawn text that begins "Launch in". When none is drawn, the empty
        // Optional becomes null.
        return host.client().renderHud().stream().filter(t -> t.text().startsWith("Launch in"))
                .map(DrawnText::color).findFirst().orElse(null);
    }

    @Test
    void modSetupRegistersTheClientPartsOnce() {
        // A count of exactly one catches the overlay being registered twice.
        assertEquals(1, host.client().gui().overlays().stream()
                .filter(o -> o.id().toString().equals("totalwar:deployment_timer")).count());
        assertEquals(66, KeyMapping.byName("key.totalwar.open_magazine").getKeyCode());
        assertEquals(71, KeyMapping.byName("key.totalwar.place_team_marker").getKeyCode());
        assertEquals("key.categories.totalwar", KeyMapping.byName("key.totalwar.place_team_marker").getCategory());
        // The handler must be the implementation class, because server-to-client packets such as
        // TeamMarkerPacket reach the client only through WarNetwork.getClientHandler().
        assertInstanceOf(ClientPacketHandlerImpl.class, WarNetwork.getClientHandler());
        assertEquals(WATERMARK_ONLY, show(), "the HUD renderer draws only its watermark outside a match");
    }

    @Test
    void teamScreenOpensUnaskedOnlyForASpectatorWithoutATeam() {
        // The first send happens while Alice is not a spectator: it stores the match id but opens
        // nothing. The screen opens only after her game mode becomes SPECTATOR.
        OpenTeamSelectPacket select = new OpenTeamSelectPacket("m1", "Op", "", "", List.of("Bob"), List.of());
        send("Alice", select);
        assertNull(screen(), "not a spectator");
        assertEquals("m1", WarClientState.getTeamSelectMatchId());
        assertFalse(WarClientState.isTeamSelectPending());
        player("Alice").m_143403_(GameType.SPECTATOR);
        send("Alice", select);
        assertInstanceOf(WarTeamSelectScreen.class, screen());
        String s = show();
        assertTrue(s.contains("Red") && s.contains("Blue") && s.contains("Bob"), "fallback team names: " + s);
        assertEquals(0xFFFF4444, host.client().renderScreen().stream().filter(t -> t.text().equals("Red Team"))
                .findFirst().orElseThrow().color(), "team A's panel is the red one");
        Screen first = screen();
        send("Alice", select);
        assertSame(first, screen(), "the same match keeps the open team screen");
        send("Alice", new OpenTeamSelectPacket("m2", "Other", "", "", List.of(), List.of()));
        assertNotSame(first, screen(), "another match replaces it");
        assertTrue(show().contains("OTHER"));
        // The class packet names Team.A, so the last team packet finds Alice with a team and opens
        // nothing.
        send("Alice", new OpenClassSelectPacket("m1", "Op", Team.A, List.of()), new ClassSelectResultPacket(true, ""));
        assertNull(screen(), "a successful pick closes the class screen");
        send("Alice", select);
        assertNull(screen(), "a player with a team");
    }

    @Test
    void hudDrawsScoresObjectivesCompassCaptureAndCoinsWithPointLabels() {
        aliceOnTeamA();
        // Clicking the To Battle position and ticking puts Alice into play. The HUD then shows
        // scores, the three points and the compass. Labels give distances from the base, for
        // example Alph 20m.
        run("click 700 450", "tick 10");
        String s = show();
        for (String part : List.of("RED TEAM", "BLUE TEAM", "hud (394, 17) A", "hud (424, 17) B", "hud (454, 17) C", "20:00",
                " E\n", " S\n", "Kill coins: 0", "label (5, 1) Alph 20m", "Brav 17m", "Char 20m")) {
            assertTrue(s.contains(part), part + " in " + s);
        }
        assertFalse(s.contains("Players in zone"));
        // The vertex count is compared before and after one renderLevel call rather than against a
        // fixed number, because earlier rendering has already added vertices.
        int vertices = Tesselator.m_85913_().drawnVertices();
        host.client().renderLevel();
        assertTrue(Tesselator.m_85913_().drawnVertices() > vertices, "the slot's boundary walls are drawn");
        // After moving onto alpha at 208 65 224, forty ticks are two seconds at twenty ticks a
        // second. The clock goes from 20:00 to 19:58, and alpha's label drops to 1m.
        s = run("move 208 65 224", "tick 40", "show");
        assertTrue(s.contains("ALPHA") && s.contains("Players in zone: 1") && s.contains("Red capturing")
                && s.contains("19:58") && s.contains("Alph 1m"), s);
        host.client().f_91066_.f_92062_ = true;
        assertFalse(show().contains("hud"), "F1 hides the HUD");
        host.client().f_91066_.f_92062_ = false;
        run("/war leave");
        assertEquals(WATERMARK_ONLY, show(), "leaving clears the HUD and the points");
    }

    @Test
    void deploymentOverlayCountsDownOnlyBeforeTheStart() {
        bobMatch();
        String s = run("/war quick", "tick 40", "show");
        assertTrue(s.contains("DEPLOYMENT") && s.contains("Launch in 199"), s);
        // Splitting on the phrase gives one more piece than there are occurrences, so a single
        // countdown gives a length of two.
        assertEquals(1, s.split("Launch in").length - 1, "drawn once");
        // Seconds above 300, and exactly 0, draw nothing. From 300 down to 16 one colour is used,
        // 15 switches to a second colour and 5 shows a third. A running match hides the overlay
        // whatever the seconds.
        assertNull(launchColour(301, false));
        assertEquals(0xFF4AB3FF, launchColour(300, false));
        assertEquals(0xFF4AB3FF, launchColour(16, false));
        assertEquals(0xFFFFCC00, launchColour(15, false));
        assertEquals(0xFFFF3333, launchColour(5, false));
        assertNull(launchColour(0, false));
        assertNull(launchColour(100, true));
    }

    @Test
    void tabOverlayListsPlayersWhileTabIsHeld() {
        String s = run("keydown tab", "show");
        assertTrue(s.contains("Players: 2") && s.contains("Alice") && s.contains("Bob") && s.contains("0 ms"), s);
        // Adds 28 players, P10 to P37, for 30 in the list. Each name must still be drawn, so the
        // overlay shows all of these rows.
        for (int i = 10; i < 38; i++) {
            host.client().m_91403_().addPlayer(new GameProfile(UUID.randomUUID(), "P" + i));
        }
        s = show();
        for (int i = 10; i < 38; i++) {
            assertTrue(s.contains(" P" + i + "\n"), "P" + i + " in " + s);
        }
        assertEquals(WATERMARK_ONLY, run("keyup tab", "show"));
        aliceOnTeamA();
        // Bob joins through his menu slot 1 and is then killed by Alice. The team-split tab layout
        // then has a 1 to show under each side's column.
        run("click 700 450", "as Bob", "slot 1", "as Alice", "tick 10");
        run("as Bob", "die by Alice", "as Alice", "tick 10");
        s = run("keydown tab", "show");
        assertTrue(s.contains("hud (284, 255) Red Team") && s.contains("hud (220, 296) Alice") && s.contains("hud (512, 255) Blue Team")
                && s.contains("hud (452, 296) Bob") && s.contains("hud (396, 296) 1") && s.contains("hud (642, 296) 1"), s);
    }

    @Test
    void keysOpenTheShopAndPlaceMarkers() {
        // The two stone blocks are marker targets. The first look direction hits neither, so key g
        // places nothing and plays no sound.
        run("hold minecraft:stone 2", "place 0 66 4", "place 30 64 30", "move 0.5 65 0.5 0 -90");
        assertEquals("", run("key b", "tick"), "no shop outside a running match");
        run("key g", "tick");
        assertFalse(WarClientState.hasLocalMarker(), "a miss places nothing");
        assertEquals("[]", sounds());
        // Facing yaw 0, pitch 0 from z 0.5 aims at the block at 0 66 4, 3.5 blocks away, which the
        // label rounds to 4m.
        run("move 0.5 65 0.5 0 0", "key g", "tick");
        assertTrue(WarClientState.hasLocalMarker());
        assertEquals("[minecraft:ui.button.click (pitch 1.2)]", sounds());
        String s = show();
        assertTrue(s.contains("label") && s.contains(" 4m\n") && s.endsWith(" Alice"), s);
        MatchInstance match = aliceOnTeamA();
        // Inside a running match the marker belongs to the team. Aiming from 210 66 210 it lands
        // at x 214, and the label shows 6m.
        run("click 700 450", "tick 10", "move 210 66 210 -45 30", "key g", "tick");
        assertEquals(214.0, match.getTeamMarker(Team.A).x, 1e-6);
        assertTrue(WarClientState.hasTeamMarker());
        assertTrue(show().endsWith(" 6m\n  label (4, -2) Alice"));
        // 219 ticks go past the 200-tick lifetime, leaving slack for the server tick and the
        // client update.
        run("tick 219");
        assertNull(match.getTeamMarker(Team.A), "the marker lasts 200 ticks");
        assertFalse(WarClientState.hasTeamMarker(), "the client is told of the expiry");
        // Now that the match is running, key b opens the shop it refused at the start of this
        // test.
        assertTrue(run("key b", "tick").contains("[Alice] screen: WarMagazineScreen"));
    }
}
