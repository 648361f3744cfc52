/*
 * Starts a match with the harness, with Alice queued into it, and checks the commands that act on
 * it: leaving, ending, adding points, releasing the slot, syncing vehicles, refused reloads and
 * team chat. Each test reads both the chat output returned by run and the manager state from
 * matches(), so that messages and effects are checked together.
 */
package org.jaltavex.TotalWar.command;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import net.minecraft.world.level.GameType;
import org.jaltavex.TotalWar.HostHarness;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchState;
import org.junit.jupiter.api.Test;

/** Section 1 of jobs.md: the commands that act on a running match. */
class MatchCommandsTest extends HostHarness {
    @Test
    void quickJoinsTheOpenMatchAndLeaveSendsToHub() {
        MatchInstance match = startMatch();
        // out already holds the lines printed while the match was being started.
        assertTrue(String.join("\n", out).contains("[Alice] chat: You are queued for the match Example Operation."));
        assertEquals(MatchState.RUNNING, match.getState());
        String left = run("/war leave");
        assertTrue(left.contains("[Alice] chat: You left the match."), left);
        assertTrue(left.contains("[Bob] chat: Alice left the match."), left);
        assertNull(matches().getMatchForPlayer(player("Alice")));
        assertEquals(GameType.SURVIVAL, player("Alice").gameMode.getGameModeForPlayer());
        assertEquals(65.0, player("Alice").m_20186_());
        // Alice is no longer in a match, so a second leave prints nothing.
        assertEquals("", run("/war leave"));
        run("as Bob", "/war leave");
        // Once Bob leaves as well, the match is removed and the example_map slot stops being
        // active.
        assertTrue(matches().getMatches().isEmpty(), "the last one out resets the match");
        assertFalse(matches().isMapSlotActive("example_map"));
    }

    @Test
    void matchEndEndsItAsDrawWhichIsNobodysVictory() {
        MatchInstance match = startMatch();
        // A guessed id such as match_0 does not reach the running match, so the real id has to be
        // taken from the instance.
        assertEquals("[Alice] chat: Match not found: match_0", run("/war match end match_0"));
        String out = run("/war match end " + match.getId());
        assertTrue(out.contains("[Alice] chat: Match " + match.getId() + " ended."), out);
        assertTrue(out.contains("The match ended in a draw."), out);
        assertEquals(MatchState.ENDING, match.getState());
        // The match stays ENDING until ticks pass; 150 ticks give the result screen time to show.
        // Alice never picked a team, so she sees DEFEAT and no team screen.
        String screen = run("tick 150", "show");
        assertFalse(screen.contains("screen: WarTeamSelectScreen"), "Alice has no team: no team screen over the result");
        assertTrue(screen.contains("DEFEAT") && !screen.contains("VICTORY"), screen);
        run("/war leave");
        assertEquals("[Alice] chat: No matches available.", run("/war quick"));
    }

    @Test
    void addpointInsideTheSlotIsRelativeToTheSlot() throws Exception {
        startMatch();
        // The slot sits at offset 200, 200, so standing at 210, 66, 215 stores the point at 10,
        // 66, 15. Y is kept unchanged, and the name is left empty.
        run("move 210 66 215", "/war map addpoint example_map m1 5");
        String map = Files.readString(dir.resolve("config/warcontrol/maps/example_map.json"));
        assertTrue(map.replaceAll("\\s", "").contains("\"id\":\"m1\",\"name\":\"\",\"pos\":{\"x\":10.0,\"y\":66.0,\"z\":15.0}"), map);
    }

    @Test
    void releaseFreesTheSlot() {
        startMatch();
        assertTrue(matches().isMapSlotActive("example_map"));
        // The map id is matched without regard to case, and the reply echoes it as typed. An
        // unknown id gets the failure message instead.
        assertEquals("[Alice] chat: Slot released for map EXAMPLE_MAP.", run("/war map release EXAMPLE_MAP"));
        assertFalse(matches().isMapSlotActive("example_map"));
        assertEquals("[Alice] chat: Failed to release the slot for map nomap.", run("/war map release nomap"));
    }

    @Test
    void vehicleSyncStoresTheVehicleOnThePad() throws Exception {
        assertEquals("[Alice] chat: You must be in a match.", run("/war vehicle sync p1"));
        // Pad p1, for team A, carries a boat with a 30-second cooldown. Pad p2, for team B, has no
        // entity.
        run("move 20 65 20", "/war vehicle pad add example_map p1 A \"minecraft:boat\" 30",
                "move 45 65 45", "/war vehicle pad add example_map p2 B");
        startMatch();
        // After 40 ticks a boat is near p1, while p2 has no vehicle near it.
        run("tick 40");
        assertEquals("[Alice] chat: Pad not found: nope", run("/war vehicle sync nope"));
        assertEquals("[Alice] chat: No vehicle near this pad.", run("/war vehicle sync p2"));
        // The pad id lookup ignores case, so P1 finds p1. The synced vehicle is written into the
        // map file as nbtData.
        assertEquals("[Alice] chat: Vehicle synced: minecraft:boat", run("/war vehicle sync P1"));
        String map = Files.readString(dir.resolve("config/warcontrol/maps/example_map.json"));
        assertTrue(map.contains("\"nbtData\""), map);
    }

    @Test
    void reloadAndArenaSetAreRefusedWhileMatchesExist() {
        startMatch();
        var manager = matches();
        // A stick selection far from the slot is made so that /war arena set would have a region
        // to use.
        run("hold minecraft:stick", "leftclick 1000 0 1000", "rightclick 1100 255 1100");
        assertEquals("[Alice] chat: Cannot reload the config while matches are running.", run("/war reload"));
        assertEquals("[Alice] chat: Stop all matches first.", run("/war arena set"));
        // The manager is the same instance and the slot offset is still 200, which shows the
        // refused commands changed nothing.
        assertSame(manager, matches());
        assertEquals(200, matches().getArenaSlotSnapshot().get(0).offsetX);
    }

    @Test
    void teamChatReachesOnlyTheTeam() {
        startMatch();
        assertEquals("[Alice] chat: Select a team first.", run("/t hello"));
        // Bob picks slot 0 and so has a team. Alice has none and must not receive his message.
        run("as Bob", "slot 0");
        String out = run("/t push left");
        assertTrue(out.contains("[Bob] chat: ") && out.contains("<Bob> push left"), out);
        assertFalse(out.contains("[Alice]"), out);
    }
}
