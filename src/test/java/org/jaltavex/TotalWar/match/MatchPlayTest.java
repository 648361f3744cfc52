/*
 * Checks a running match's rules by moving Alice and Bob with scripted commands and advancing
 * ticks: capture progress, the score rate, spawning at points and the slot bounds. fight()
 * supplies a match with Alice in team A and Bob in team B, both riflemen. The three move commands
 * below stand on point alpha and on each base.
 */
package org.jaltavex.TotalWar.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.packet.SelectClassPacket;
import org.junit.jupiter.api.Test;

/** Section 3: capture, score, spawn points, death and respawn and slot bounds in a running match. */
class MatchPlayTest extends MatchTestBase {
    private static final String ALPHA = "move 208 65 224";
    private static final String BASE_A = "move 204.5 65 204.5";
    private static final String BASE_B = "move 227.5 65 227.5";

    @Test
    void captureFreezesOnEqualCountsAdvancesByWeightedAdvantageAndFlipsOwnership() {
        // Class costs of 3 drop to 0 before the match, for Alice's assault pick below.
        edit("classes.json", "\"cost\": 3", "\"cost\": 0");
        MatchInstance match = fight();
        ControlPoint alpha = match.findPointById("alpha");
        // Equal counts on the point for 100 ticks leave progress at 0.
        run(ALPHA, "as Bob", ALPHA, "tick 100");
        assertEquals(0.0, alpha.getProgress());
        // Alone, one rifleman moves progress by 50 in 100 ticks, which is 0.5 per tick.
        has(run(BASE_B, "tick 100"), "[Alice] actionbar: Capturing Alpha: ");
        assertEquals(50.0, alpha.getProgress());
        assertEquals(Team.NEUTRAL, alpha.getOwner());
        // Alice becomes assault, and the pick sends her to base, so she walks back. From 50 she
        // reaches 100 in 50 ticks, twice the rifleman rate, and takes the point.
        WarNetwork.sendToServer(new SelectClassPacket(match.getId(), "assault", ""));
        has(run("as Alice", ALPHA, "tick 50"), "[Bob] chat: Point Alpha: control changed to team A.");
        assertEquals(Team.A, alpha.getOwner());
        assertEquals(100.0, alpha.getProgress());
        // The capture gives Alice 50 score.
        assertEquals(50, data("Alice").score);
        assertEquals(0, data("Bob").score);
        // Bob alone takes alpha back at 0.5 per tick. Going from 100 to 0 takes 200 ticks, so the
        // point is still A's after 199, neutral after one more and B's after another 200.
        run(BASE_A, "as Bob", ALPHA, "tick 199");
        assertEquals(Team.A, alpha.getOwner());
        has(run("tick 1"), "[Alice] chat: Point Alpha: control changed to team N.");
        has(run("tick 200"), "[Alice] chat: Point Alpha: control changed to team B.");
        assertEquals(-100.0, alpha.getProgress());
        assertEquals(50, data("Bob").score);
    }

    @Test
    void scoreGrowsEachSecondByTheBaseRatePlusOwnedPoints() {
        // Sets a base rate of 2 plus 3 per owned point, per second.
        edit("modes/conquest.json", "\"baseRatePerSecond\": 0", "\"baseRatePerSecond\": 2",
                "\"perOwnedPointRatePerSecond\": 1", "\"perOwnedPointRatePerSecond\": 3");
        MatchInstance match = fight();
        // Alice captures alpha, then the point at 216 65 216, so team A owns two points.
        run(ALPHA, "tick 200", "move 216 65 216", "tick 200");
        int a = match.getScoreA();
        int b = match.getScoreB();
        run("tick 100");
        // 100 ticks are 5 seconds, so team A gains 5 × (2 + 2 × 3) = 40 and team B gains 5 × 2 =
        // 10.
        assertEquals(a + 5 * (2 + 2 * 3), match.getScoreA());
        assertEquals(b + 5 * 2, match.getScoreB());
    }

    /** Alice's client asks for the rifleman at a spawn point, as the class screen's button does. */
    private String spawnAt(MatchInstance match, String pointId) {
        WarNetwork.sendToServer(new SelectClassPacket(match.getId(), "rifleman", pointId));
        return run("tick 0");
    }

    @Test
    void spawnPointMustBeOwnedFullyCapturedAndOffCooldown() {
        MatchInstance match = fight();
        // An unknown id, and then alpha while still unowned, are each refused with a chat message.
        has(spawnAt(match, "zulu"), "[Alice] chat: Точка не найдена.");
        has(spawnAt(match, "alpha"), "[Alice] chat: Точка не захвачена.");
        // Alice captures alpha and returns to base. Bob alone for 40 ticks then pulls progress
        // from 100 to 80.
        run(ALPHA, "tick 200", BASE_A, "as Bob", ALPHA, "tick 40", BASE_B, "as Alice");
        assertEquals(80.0, match.findPointById("alpha").getProgress());
        has(spawnAt(match, "alpha"), "[Alice] chat: Точка не захвачена полностью.");
        // Forty more ticks with Alice alone bring it back to 100.
        run(ALPHA, "tick 40", BASE_A);
        has(spawnAt(match, "alpha"), "[Alice] chat: Class selected: Rifleman");
        // She spawns at the point's centre, half a block in and slightly raised.
        assertEquals("208.5 65.1 224.5", at("Alice"));
        run("tick 20");
        // One second later the upper-case id still finds alpha, and the cooldown reports 9
        // seconds.
        has(spawnAt(match, "ALPHA"), "[Alice] chat: Точка на перезарядке: 9 сек.");
    }

    @Test
    void leavingTheSlotWarnsThenPullsBackToTheEdgeOrTheBase() {
        fight();
        // Outside the slot, 10 ticks bring a warning but no move. Ten more pull her back to X
        // 231.5, the slot's edge.
        has(run("move 300 65 215", "tick 10"), "[Alice] actionbar: You are leaving the battle area! Turn back!");
        assertEquals("300.0 65.0 215.0", at("Alice"));
        run("tick 10");
        assertEquals("231.5 65.0 215.0", at("Alice"));
        assertEquals("", run("tick 40"), "the last block column is inside the slot");
        assertEquals("231.5 65.0 215.0", at("Alice"));
        // Far above and outside the slot, she is sent to base A instead of the edge.
        run("move 215 400 300", "tick 20");
        assertEquals("204.5 65.0 204.5", at("Alice"));
    }
}
