/*
 * Drives the chest menus that a client without the mod's channel gets: run("show") lists each
 * filled menu slot with its label, and "slot N" clicks it. The tests walk the main, match list,
 * create, team and class, respawn and map slot menus, checking the chat replies and match state
 * that follow. One test rebuilds the host so Alice's client lacks the channel and clicks
 * WarMenuScreen buttons instead.
 */
package org.jaltavex.TotalWar.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.ExampleHost;
import net.minecraft.world.level.GameType;

import org.jaltavex.TotalWar.client.ClientHarness;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.Team;
import org.junit.jupiter.api.Test;

/** The chest menus Bob, whose client lacks the mod, gets where Alice gets screens. */
class ContainerMenusTest extends ClientHarness {
    /**
     * The match Bob is in, looked up fresh on each call.
     */
    private MatchInstance bobs() {
        return matches().getMatchForPlayer(player("Bob"));
    }

    @Test
    void mainMenuNavigatesAndCreatesAMatchWithScenarioDefaults() {
        saveExampleMap();
        assertTrue(run("as Bob", "/war").contains("[Bob] menu: Main Menu"));
        assertEquals("  slot 0: Quick Join\n  slot 1: Match List\n  slot 2: Create Match", run("show"));
        // No match exists yet, so Quick Join only replies in chat.
        assertTrue(run("slot 0").contains("[Bob] chat: No matches available."));
        assertTrue(run("slot 1").contains("[Bob] menu: Match List"));
        // An empty match list shows only Back.
        assertEquals("  slot 5: Back", run("show"), "menu slot 5 holds container index 8");
        assertTrue(run("slot 5").contains("[Bob] menu: Main Menu"));
        assertTrue(run("slot 2").contains("[Bob] menu: Create Match"));
        assertEquals("  slot 0: Example Operation\n  slot 8: Back", run("show"));
        assertTrue(run("slot 8").contains("[Bob] menu: Main Menu"));
        // Create Match, then the scenario. The first try starts map generation, so after 20 ticks
        // the menu is opened and clicked again.
        run("slot 2", "slot 0", "tick 20", "/war", "slot 2");
        assertTrue(run("slot 0").contains("[Bob] chat: You are queued for the match Example Operation."));
        // Menu creation keeps the scenario defaults: 1200 seconds, 1000 points and 24 players.
        assertEquals(1200, bobs().getTimeLimitSeconds());
        assertEquals(1000, bobs().getScoreToWin());
        assertEquals(24, bobs().getMaxPlayers());
    }

    @Test
    void anOwnClientWithoutTheChannelClicksTheMenusOnWarMenuScreen() throws Exception {
        // Restarts the host in its own directory with the false flag. Alice's /war then opens
        // WarMenuScreen instead of a chest menu.
        host.stop();
        host = new ExampleHost(dir.resolve("without-channel"), List.of("Alice", "Bob"), false, out::add);
        saveExampleMap();
        assertTrue(run("/war").contains("[Alice] screen: WarMenuScreen"));
        String menu = run("show");
        assertTrue(menu.contains("Quick Join") && menu.contains("Match List") && menu.contains("Create Match"), menu);
        // 375 205 hits Quick Join. 455 205 opens Create Match and 397 195 picks the scenario: the
        // first pick starts generation, and after 20 ticks the second one creates the match.
        assertTrue(run("click 375 205").contains("[Alice] chat: No matches available."));
        run("click 455 205", "click 397 195", "tick 20", "/war", "click 455 205");
        assertTrue(run("click 397 195").contains("[Alice] chat: You are queued for the match Example Operation."));
    }

    @Test
    void matchListAndQuickJoinJoinTheMatch() {
        MatchInstance match = bobMatch();
        // Alice quick-joins Bob's match, and Bob leaves so he can rejoin from Match List.
        run("/war quick", "as Bob", "/war leave", "/war", "slot 1");
        assertEquals("  slot 0: Example Operation\n  slot 5: Back", run("show"));
        assertTrue(run("slot 0").contains("[Bob] chat: You are queued for the match Example Operation."));
        assertSame(match, bobs());
        run("/war leave", "/war");
        // Slot 0 of the main menu is Quick Join, which finds the same match.
        assertTrue(run("slot 0").contains("[Bob] chat: You are queued for the match Example Operation."), "Quick Join");
        assertSame(match, bobs());
    }

    @Test
    void teamAndClassMenuPicksTeamClassAndCloses() {
        startMatch();
        run("as Bob");
        // Team buttons, then one button per class, then Close at slot 8.
        assertEquals("  slot 0: Team A (Red)\n  slot 1: Team B (Blue)\n  slot 2: Rifleman\n  slot 3: Engineer\n  slot 4: Assault"
                + "\n  slot 8: Close", run("show"));
        assertTrue(run("slot 1").contains("[Bob] chat: You joined team B."));
        assertEquals(Team.B, data("Bob").team);
        assertTrue(run("slot 3").contains("[Bob] chat: Class selected: Engineer"));
        assertEquals("engineer", data("Bob").classId);
        // A class pick moves Bob out of spectator mode.
        assertEquals(GameType.SURVIVAL, player("Bob").gameMode.getGameModeForPlayer());
        run("slot 8");
        assertEquals("no container menu is open for Bob", run("show"));
    }

    @Test
    void respawnMenuRespawnsTheDeadPlayerIntoTheTeamAndClassMenu() {
        startMatch();
        // Bob takes team B and Rifleman, then stands at 215 65 215 before dying.
        run("as Bob", "slot 1", "slot 2", "move 215 65 215");
        assertTrue(run("die").contains("[Bob] menu: Respawn"));
        // Death clears the class, so a new one must be picked.
        assertEquals("", data("Bob").classId);
        assertEquals("  slot 0: Respawn", run("show"), "menu slot 0 holds container index 4");
        // Respawn returns him to the team and class menu as a spectator.
        assertTrue(run("slot 0").contains("[Bob] menu: Team and Class"));
        assertEquals(GameType.SPECTATOR, player("Bob").gameMode.getGameModeForPlayer());
        assertTrue(run("slot 3").contains("[Bob] chat: Class selected: Engineer"));
        // Picking Engineer spawns him at base B with a stone sword first in his inventory.
        assertEquals(227.5, player("Bob").m_20185_(), 1e-6, "at base B");
        assertEquals("1 minecraft:stone_sword", player("Bob").m_150109_().f_35974_.get(0).toString());
    }

    @Test
    void mapSlotMenusListSlotsAndUpdateThem() {
        saveExampleMap();
        // Bob is made operator, then creates a match so example_map has a generated slot to list.
        run("/op Bob", "as Bob", "/war", "slot 2", "slot 0", "tick 20");
        assertTrue(run("/war map config").contains("[Bob] menu: Map Slots"));
        assertEquals("  slot 0: Slot 0: example_map", run("show"));
        assertTrue(run("slot 0").contains("[Bob] menu: Map Slot: example_map"));
        assertEquals("  slot 13: Update Slot\n  slot 26: Back", run("show"));
        // Update Slot only queues an update, announced in chat.
        assertTrue(run("slot 13").contains("[Bob] chat: Update queued for map example_map."));
        assertTrue(run("slot 26").contains("[Bob] menu: Map Slots"));
    }
}
