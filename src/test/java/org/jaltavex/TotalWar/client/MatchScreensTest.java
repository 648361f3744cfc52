/*
 * Tests the screens of a running example match. These cover the team pick and its effect on game
 * mode and position, and the class screen's rules on coins, limits and spawn points. They also
 * cover the respawn countdown, buying in the shop, and the timed result sequence that ends in the
 * hub. Clicks use fixed screen coordinates and waits use exact tick counts, so these tests depend
 * on screen layout and on the server's timings.
 */
package org.jaltavex.TotalWar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.world.level.GameType;

import org.jaltavex.TotalWar.client.screen.WarClassSelectScreen;
import org.jaltavex.TotalWar.client.screen.WarRespawnScreen;
import org.jaltavex.TotalWar.client.screen.WarTeamSelectScreen;
import org.jaltavex.TotalWar.gui.CinematicResultScreen;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.data.ClassSummary;
import org.jaltavex.TotalWar.net.data.PointMarkerData;
import org.jaltavex.TotalWar.net.packet.MatchPointsPacket;
import org.jaltavex.TotalWar.net.packet.OpenClassSelectPacket;
import org.junit.jupiter.api.Test;

/** The screens of a running match: team, class and spawn, respawn, shop and the result sequence. */
class MatchScreensTest extends ClientHarness {
    /**
     * Position of the class screen's To Battle button, which sends the chosen class and spawn.
     */
    private static final String TO_BATTLE = "click 700 450";

    /**
     * Played sounds, one per line, so endsWith checks the most recent sound.
     */
    private String sounds() {
        return host.client().m_91106_().played().stream().map(Object::toString).collect(Collectors.joining("\n"));
    }

    @Test
    void teamScreenListsBothSidesRefreshesAndSendsThePick() {
        startMatch();
        assertInstanceOf(WarTeamSelectScreen.class, screen());
        String s = show();
        assertTrue(s.contains("Operation: EXAMPLE OPERATION") && s.contains("Choose your side") && s.contains("VS")
                && s.contains("Red Team") && s.contains("Blue Team"), s);
        // Bob's menu click plus twenty ticks makes the server resend the team lists, and the
        // already open screen must show Bob.
        run("as Bob", "slot 0", "as Alice", "tick 20");
        assertTrue(show().contains("Bob"), "the open screen picks up the refreshed lists");
        // Escape leaves the team screen open, so a side must be picked.
        run("key escape");
        assertInstanceOf(WarTeamSelectScreen.class, screen());
        // The right-hand panel is team B. Picking it sets ADVENTURE mode and moves Alice to base B
        // at x 227.5.
        assertTrue(run("click 540 200").contains("[Alice] screen: WarClassSelectScreen"));
        assertEquals(Team.B, data("Alice").team);
        assertEquals(GameType.ADVENTURE, player("Alice").gameMode.getGameModeForPlayer());
        assertEquals(227.5, player("Alice").m_20185_(), 1e-6, "at base B");
    }

    @Test
    void classScreenListsClassesAndSendsThePickWithTheBaseSpawn() {
        aliceOnTeamA();
        String s = show();
        // Rifleman costs nothing and has no limit, and Alice starts with no kill coins.
        assertTrue(s.contains("Location: EXAMPLE OPERATION") && s.contains("RIFLEMAN") && s.contains("Limit: No limit")
                && s.contains("Cost: 0 KC") && s.contains("0/4") && s.contains("3 KC") && s.contains("Spawn: Base")
                && s.contains("To Battle!"), s);
        run("key escape");
        assertInstanceOf(WarClassSelectScreen.class, screen());
        s = run("click 80 140", "show");
        // Assault costs 3 KC and Alice has 0, so To Battle sends nothing and prints nothing.
        assertTrue(s.contains("ASSAULT") && s.contains("Not enough kill coins"), s);
        assertEquals("", run(TO_BATTLE));
        // The row at 80 108 is the engineer, capped at 4. Picking it and going to battle gives
        // SURVIVAL mode at base A, x 204.5.
        assertTrue(run("click 80 108", "show").contains("Limit: 0/4"));
        String out = run(TO_BATTLE);
        assertTrue(out.contains("[Alice] chat: Class selected: Engineer") && out.contains("[Alice] screen: none"), out);
        assertEquals("engineer", data("Alice").classId);
        assertEquals(GameType.SURVIVAL, player("Alice").gameMode.getGameModeForPlayer());
        assertEquals(204.5, player("Alice").m_20185_(), 1e-6, "at base A");
    }

    @Test
    void classScreenAcceptsOnlyOwnFullyCapturedPointsOffCooldown() {
        MatchInstance match = aliceOnTeamA();
        // The three points hit the three refusals in turn: alpha is owned by team B, bravo is
        // owned by A at 50, and charlie is owned by A at 100 with 30 in the last field.
        send("Alice", new MatchPointsPacket(match.getId(), List.of(
                new PointMarkerData("alpha", "Alpha", 208, 65, 224, 5, Team.B, -100, 0),
                new PointMarkerData("bravo", "Bravo", 216, 65, 216, 5, Team.A, 50, 0),
                new PointMarkerData("charlie", "Charlie", 224, 65, 208, 5, Team.A, 100, 30))));
        run("show");
        // Clicks fall on the points' places on the map: 319 188 is alpha, 402 149 is bravo and 484
        // 110 is charlie.
        assertTrue(run("click 319 188", "show").contains("Point not captured"));
        assertTrue(run("click 402 149", "show").contains("Point not fully captured"));
        String s = run("click 484 110", "show");
        assertTrue(s.contains("Point on cooldown: ") && s.contains("Spawn: Base"), s);
        // A new list with only alpha, now owned by team A at 100, lets the client accept it as a
        // spawn.
        send("Alice", new MatchPointsPacket(match.getId(), List.of(
                new PointMarkerData("alpha", "Alpha", 208, 65, 224, 5, Team.A, 100, 0))));
        assertTrue(run("click 319 188", "show").contains("Spawn: ALPHA"));
        // The server does not own alpha: it refuses, and the screen shows its reason.
        String out = run(TO_BATTLE);
        // Takes the chat text after the 14-character prefix "[Alice] chat: " up to the end of the
        // line, which is the server's refusal reason.
        String reason = out.substring(out.indexOf("[Alice] chat: ") + 14).split("\n")[0];
        assertInstanceOf(WarClassSelectScreen.class, screen());
        assertTrue(show().contains(reason), reason);
        assertNull(data("Alice").classId);
        assertTrue(run("click 283 93", "show").contains("Spawn: Base"), "a click on the own base");
        // A full class is skipped at start; with no team no spawn is valid.
        send("Alice", new OpenClassSelectPacket(match.getId(), "Op", Team.NEUTRAL, List.of(
                new ClassSummary("sniper", "Sniper", "", 1, 1, 0), new ClassSummary("rifleman", "Rifleman", "", -1, 0, 0))));
        s = run("show");
        assertTrue(s.contains("RIFLEMAN") && s.contains("Spawn point unavailable"), s);
        assertTrue(run("click 80 70", "show").contains("Class full"));
        assertTrue(run("click 319 188", "show").contains("Select a team first"));
    }

    @Test
    void deathShowsTheRespawnCountdownThenTheClassScreen() {
        aliceOnTeamA();
        run(TO_BATTLE);
        assertTrue(run("die").contains("[Alice] screen: WarRespawnScreen"));
        String s = show();
        // The countdown starts at 5 seconds, which is 100 ticks. Escape does not close it. After
        // 99 ticks the screen is still open, and 2 more ticks, 101 in all, bring up the class
        // screen.
        assertTrue(s.contains("YOU DIED") && s.contains(" 5\n") && s.contains("Operation: EXAMPLE OPERATION"), s);
        run("key escape", "tick 99");
        assertInstanceOf(WarRespawnScreen.class, screen());
        assertTrue(run("tick 2").contains("[Alice] screen: WarClassSelectScreen"));
        assertTrue(player("Alice").m_6084_());
        // The rifleman class chosen before death is no longer set, so a new pick is required.
        assertNotEquals("rifleman", data("Alice").classId);
    }

    @Test
    void shopListsItemsAndBuysWhenCoinsSuffice() {
        aliceOnTeamA();
        // Alice kills Bob twice, with a respawn in between, for 2 kill coins, exactly the Golden
        // Apple's price.
        run(TO_BATTLE, "as Bob", "slot 1", "slot 2", "die by Alice", "respawn", "die by Alice", "as Alice");
        assertTrue(run("key b", "tick").contains("[Alice] screen: WarMagazineScreen"));
        String s = show();
        assertTrue(s.contains("SHOP") && s.contains("Kill coins: 2") && s.contains("Golden Apple") && s.contains("2 KC")
                && s.contains("Select an item on the left"), s);
        s = run("click 100 85", "show");
        assertTrue(s.contains("Cost: 2 KC") && s.contains("Heals and grants absorption."), s);
        assertTrue(run("click 700 450").contains("[Alice] chat: Bought Golden Apple for 2 kill coins."));
        // The purchase spends 2 and leaves 0. After a refresh, Buy stays off.
        assertEquals(0, data("Alice").killCoins);
        run("tick 10", "show");
        assertEquals("", run("click 700 450"), "Buy is off with fewer coins than the cost");
        assertTrue(run("key escape").contains("[Alice] screen: none"));
        run("key b", "tick");
        assertTrue(run("click 60 455").contains("[Alice] screen: none"), "Back");
    }

    @Test
    void matchEndPlaysTheResultSequenceAndReturnsToTheHub() {
        aliceOnTeamA();
        run(TO_BATTLE, "as Bob", "slot 1", "die by Alice", "respawn", "as Alice");
        // Clearing the sounds first means later checks see only the result sequence's sounds.
        host.client().m_91106_().clearPlayed();
        run("as Bob", "/war leave", "as Alice");
        assertInstanceOf(CinematicResultScreen.class, screen(), "team B is empty: A wins");
        run("tick");
        assertTrue(show().contains("MATCH OVER"));
        assertEquals("minecraft:ui.toast.challenge_complete (pitch 1.0)", sounds());
        // Counting from the match end, 40 ticks still show no VICTORY and the 41st shows it. 60
        // more bring the award, 120 more the team tables with the return button, and 80 more the
        // client reset.
        run("tick 39");
        assertFalse(show().contains("VICTORY"));
        run("tick");
        assertTrue(show().contains("VICTORY"));
        assertTrue(sounds().endsWith("challenge_complete (pitch 0.8)"), "the victory sound: " + sounds());
        run("tick 60");
        String s = show();
        assertTrue(s.contains("Alice") && s.contains("Most Kills"), s);
        assertTrue(sounds().endsWith("experience_orb.pickup (pitch 1.0)"));
        assertEquals("", run("click 427 460"), "no return button before the tables");
        run("key escape", "tick 120");
        s = show();
        assertTrue(s.contains("Red Team") && s.contains("1/0") && s.contains("Kills: 1") && s.contains("Return to Lobby"), s);
        assertTrue(WarClientState.hasWorldBounds());
        run("tick 80");
        assertTrue(!WarClientState.hasWorldBounds() && WarClientState.getPointMarkers().isEmpty(), "the reset clears HUD and points");
        // Return leaves the match and puts Alice in the hub at x 0.5.
        assertTrue(run("click 427 460").contains("[Alice] screen: none"));
        assertNull(matches().getMatchForPlayer(player("Alice")));
        assertEquals(0.5, player("Alice").m_20185_(), 1e-6, "in the hub");
    }
}
