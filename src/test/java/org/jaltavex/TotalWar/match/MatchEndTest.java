/*
 * Checks how a match ends: by time limit, by score target and by elimination, followed by the
 * result screen, fireworks, the return to the hub and the full reset. fireworkColours collects the
 * first explosion colour of each rocket in the match level, so tests can tell which team's colour
 * was launched.
 */
package org.jaltavex.TotalWar.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** Section 3: the end by time, score and elimination, the report, fireworks, leave and reset. */
class MatchEndTest extends MatchTestBase {
    /** The first colour of each firework rocket in the match level. */
    private static List<Integer> fireworkColours(MatchInstance match) {
        // Only the first explosion's first colour is taken from each rocket.
        return match.getLevel().getAllEntities().stream().filter(e -> e instanceof FireworkRocketEntity)
                .map(e -> ((FireworkRocketEntity) e).getItem().m_41698_("Fireworks").m_128437_("Explosions", 10)
                        .m_128728_(0).m_128465_("Colors")[0])
                .toList();
    }

    @Test
    void timeLimitEndsInADrawOnEqualScores() {
        MatchInstance match = startMatch();
        // After 23999 ticks the match is still running; the next tick reaches 24000, which is 1200
        // seconds at 20 ticks a second, and ends it.
        run("tick 23999");
        assertEquals(MatchState.RUNNING, match.getState());
        has(run("tick 1"), "[Alice] chat: The match ended in a draw.", "[Bob] chat: The match ended in a draw.",
                "[Alice] screen: CinematicResultScreen");
        assertEquals(Team.NEUTRAL, match.getWinner());
        // Equal scores give a draw, and no fireworks appear even after 50 ticks.
        run("tick 50");
        assertTrue(fireworkColours(match).isEmpty());
    }

    @Test
    void scoreTargetEndsWithTheLeaderWinningAndEachPlayerGetsAReport() {
        // A per-point rate of 100 makes a held point reach the score target quickly.
        edit("modes/conquest.json", "\"perOwnedPointRatePerSecond\": 1", "\"perOwnedPointRatePerSecond\": 100");
        MatchInstance match = fight();
        // Alice dies to Bob, and Bob stands on the point at 208 65 224; 360 ticks are not enough,
        // and 40 more end the match.
        run("die by Bob", "as Bob", "move 208 65 224", "tick 360");
        assertEquals(MatchState.RUNNING, match.getState());
        has(run("tick 40"), "[Alice] chat: Team B wins!", "[Alice] screen: CinematicResultScreen");
        assertEquals(MatchState.ENDING, match.getState());
        assertEquals(Team.B, match.getWinner());
        assertTrue(match.getScoreB() >= 1000);
        assertEquals(GameType.SPECTATOR, player("Bob").gameMode.getGameModeForPlayer());
        assertTrue(fireworkColours(match).contains(0x253192));
        // Alice lost, so her report shows DEFEAT and the awards: Bob for most kills and Alice for
        // most deaths.
        has(run("tick 150", "as Alice", "show"), "DEFEAT", "Bob", "Most Kills", "Убийств: 1", "Alice", "Most Deaths",
                "Смертей: 1");
    }

    @Test
    void teamATakesATieAtTheScoreTarget() {
        // A base rate of 600 per second drives both teams to the target together within 40 ticks,
        // and the tie goes to team A.
        edit("modes/conquest.json", "\"baseRatePerSecond\": 0", "\"baseRatePerSecond\": 600");
        MatchInstance match = startMatch();
        has(run("tick 40"), "[Alice] chat: Team A wins!");
        assertEquals(match.getScoreA(), match.getScoreB());
        assertEquals(Team.A, match.getWinner());
    }

    @Test
    void eliminationNeedsBothTeamsSeenThenTheMatchResetsToTheHub() {
        MatchInstance match = startMatch();
        // Alice picks a team and class, so both teams have had a player before Bob leaves.
        run("click 283 68", "click 714 448", "tick 20");
        assertEquals(MatchState.RUNNING, match.getState());
        // Bob joins and leaves, emptying team B, so Alice wins; Bob is at the hub with an empty
        // first slot and finds no match to join.
        has(run("as Bob", "slot 1", "slot 2", "/war leave", "/war quick"), "[Alice] chat: Team A wins!",
                "[Bob] chat: No matches available.", "[Alice] screen: CinematicResultScreen");
        assertEquals("0.5 65.0 0.5", at("Bob"));
        assertTrue(player("Bob").m_150109_().f_35974_.get(0).m_41619_());
        assertEquals(Team.A, match.getWinner());
        // After 50 ticks, team A's colour is among the rockets.
        run("tick 50");
        assertTrue(fireworkColours(match).contains(0xB3312C));
        // After 249 more ticks the match is still ENDING; the next tick resets everything, freeing
        // the map slot and sending Alice to the hub in survival with an empty first slot.
        run("tick 249");
        assertEquals(MatchState.ENDING, match.getState());
        run("tick 1");
        assertTrue(matches().getMatches().isEmpty());
        assertFalse(matches().isMapSlotActive("example_map"));
        assertEquals("0.5 65.0 0.5", at("Alice"));
        assertEquals(GameType.SURVIVAL, player("Alice").gameMode.getGameModeForPlayer());
        assertTrue(player("Alice").m_150109_().f_35974_.get(0).m_41619_());
        // The lookup by twR_ followed by the match id's hash in hex must come back null after the
        // reset.
        assertNull(host.server().m_129896_().m_83489_("twR_" + Integer.toHexString(match.getId().hashCode())));
    }
}
