/*
 * Tests the lobby screen: its match list, the details panel, joining, the layout on a narrow
 * window and closing. It also tests the create-match screen: the scenario card, field defaults and
 * the range checks on time, score and player count. fill, create and the test bodies click at
 * fixed screen coordinates, so moving a widget on either screen breaks these tests.
 */
package org.jaltavex.TotalWar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.DrawnText;

import org.jaltavex.TotalWar.match.MatchInstance;
import org.junit.jupiter.api.Test;

/** The lobby and create-match screens, opened with /war. */
class LobbyScreensTest extends ClientHarness {
    /** Clears a create-match field (y is its top) and types the value. */
    private void fill(int y, String value) {
        // Clicks 9 pixels below the field's top to focus it. Four backspaces then clear up to four
        // characters, enough for a default such as 1000, before the new value is typed.
        run("click 400 " + (y + 9), "key backspace", "key backspace", "key backspace", "key backspace", "type " + value);
    }

    /** Fills the three fields, lets a frame check them, and clicks Create; returns what came back. */
    private String create(String minutes, String score, String players) {
        fill(92, minutes);
        fill(126, score);
        fill(160, players);
        run("show");
        return run("click 350 464");
    }

    @Test
    void lobbyListsMatchesShowsDetailsAndJoinsTheSelectedOne() {
        MatchInstance match = bobMatch();
        assertTrue(run("/war").contains("[Alice] screen: WarLobbyScreen"));
        String list = show();
        assertTrue(list.contains("Example Operation") && list.contains("Waiting for players | Players: 1/24")
                && list.contains("WAIT") && list.contains("✔") && list.contains("Select a match on the left"), list);
        assertEquals("", run("click 414 455"), "Join with no row selected");
        // The row at 100 90 is the first listed match, Bob's, so its id and settings fill the
        // details panel.
        String details = run("click 100 90", "show");
        assertTrue(details.contains(match.getId()) && details.contains("Status") && details.contains("1 / 24")
                && details.contains("Operation Example Operation. Pick a side"), details);
        assertTrue(run("click 414 455").contains("[Alice] chat: You are queued for the match Example Operation."));
        assertSame(match, matches().getMatchForPlayer(player("Alice")));
        run("/war");
        // Re-initialising at 480 × 270 narrows the layout. Join's position is read from the drawn
        // text rather than assumed, and a click 30 pixels right of its left edge must miss Back at
        // x 60.
        screen().init(host.client(), 480, 270);
        DrawnText join = host.client().renderScreen().stream().filter(t -> t.text().equals("Join Match")).findFirst().orElseThrow();
        assertTrue(join.x() > 130, "Join stays right of Back on a narrow screen: " + join);
        assertEquals("", run("click " + (int) (join.x() + 30) + " 245"), "a click on Join does not hit Back");
        assertTrue(run("click 60 245").contains("[Alice] screen: none"), "Back");
        run("/war");
        assertTrue(run("key escape").contains("[Alice] screen: none"));
    }

    @Test
    void lobbyJoinIsSentOnlyWhenTheMatchCanBeJoined() throws Exception {
        Path global = dir.resolve("config/warcontrol/global.json");
        // Setting allowJoinInProgress to false and reloading makes a running match unjoinable. The
        // lobby then drops the ✔ mark, and Join sends nothing.
        Files.writeString(global, Files.readString(global).replace("\"allowJoinInProgress\": true", "\"allowJoinInProgress\": false"));
        run("/war reload");
        MatchInstance match = startMatch();
        run("/war leave", "/war");
        String list = show();
        assertTrue(list.contains("In progress | Players: 1/24") && list.contains("LIVE") && !list.contains("✔"), list);
        run("click 100 90");
        assertEquals("", run("click 414 455"), "no JoinMatchPacket, so no closed-or-full reply");
        assertNull(matches().getMatchForPlayer(player("Alice")));
        // Quick Battle asks the server, which finds no joinable match and answers in chat.
        assertTrue(run("click 580 455").contains("[Alice] chat: No matches available."), "Quick Battle");
        assertFalse(match.canJoin());
    }

    @Test
    void createScreenShowsTheScenarioAndCreatesAMatchWithItsSettings() {
        saveExampleMap();
        assertTrue(run("/war", "click 750 455").contains("[Alice] screen: WarCreateMatchScreen"));
        String s = show();
        assertTrue(s.contains("Example Operation") && s.contains("Map: Example\n") && s.contains("Teams: Red Team vs Blue Team")
                && s.contains("Points: 3") && s.contains("No image") && s.contains("Two teams fight for three points"), s);
        // The scenario defaults are 20 minutes, a score of 1000 and 24 players, checked as the
        // drawn field text.
        assertTrue(s.contains(" 20\n") && s.contains(" 1000\n") && s.contains(" 24\n"), "scenario defaults in the fields: " + s);
        fill(126, "2500");
        host.client().m_91106_().clearPlayed();
        // 2500 has been typed into the score field, so getting 1000 back shows that the card click
        // reset the fields.
        run("click 100 95");
        assertEquals(1, host.client().m_91106_().played().size(), "a card click plays the UI click");
        assertTrue(show().contains(" 1000\n"), "a card click reloads its defaults");
        create("45", "2500", "30");
        // The first Create generates the slot. After twenty ticks, a second click on Create queues
        // Alice.
        run("tick 20");
        assertTrue(run("click 350 464").contains("[Alice] chat: You are queued for the match Example Operation."));
        MatchInstance match = matches().getMatchForPlayer(player("Alice"));
        // The time field is in minutes: 45 becomes 2700 seconds.
        assertEquals(45 * 60, match.getTimeLimitSeconds());
        assertEquals(2500, match.getScoreToWin());
        assertEquals(30, match.getMaxPlayers());
        run("/war", "click 750 455");
        assertTrue(run("key escape").contains("[Alice] screen: WarLobbyScreen"));
        run("click 750 455");
        assertTrue(run("click 500 464").contains("[Alice] screen: WarLobbyScreen"), "Back");
    }

    @Test
    void createIsEnabledOnlyForTimeScoreAndEvenPlayersInRange() {
        run("/war", "click 750 455");
        // Each row breaks one rule while the other two values stay valid. The broken values are
        // minutes 14 or 61, score 499 or 5001, players 12, odd 15 or 102, and one empty field.
        String[][] invalid = {{"14", "1000", "24"}, {"61", "1000", "24"}, {"20", "499", "24"}, {"20", "5001", "24"},
                {"20", "1000", "12"}, {"20", "1000", "15"}, {"20", "1000", "102"}, {"", "1000", "24"}};
        for (String[] v : invalid) {
            assertEquals("", create(v[0], v[1], v[2]), String.join("/", v));
        }
        // The accepted ranges are therefore minutes 15 to 60, score 500 to 5000 and even player
        // counts from 14 to 100. Both ends get a chat reply.
        assertTrue(create("15", "500", "14").contains("[Alice] chat:"), "lowest values");
        assertTrue(create("60", "5000", "100").contains("[Alice] chat:"), "highest values");
    }
}
