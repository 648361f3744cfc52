/*
 * Checks what a player death does in a match: score, kill and kill-coin credit, item drops, and
 * the respawn flow through spectator mode and the class menu. One test rebuilds the host with
 * three players and a second map and scenario copied from the example ones, so that a kill can
 * come from a player in another match.
 */
package org.jaltavex.TotalWar.events;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import host.ExampleHost;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import org.jaltavex.TotalWar.match.PlayerMatchData;
import org.junit.jupiter.api.Test;

/** Player deaths: score and kill credit, drops and respawn. */
class DeathScoringTest extends EventHarness {
    @Test
    void enemyKillScoresTheKillerAndPenalisesTheVictim() {
        ready(false);
        // An enemy kill gives Alice +10 score, one kill and one kill coin, and gives Bob one death
        // and -10. Bob then waits for respawn with the menu shown.
        String o = run("as Bob", "die by Alice");
        PlayerMatchData alice = data("Alice");
        PlayerMatchData bob = data("Bob");
        assertArrayEquals(new int[] {1, 10, 1}, new int[] {alice.kills, alice.score, alice.killCoins});
        assertArrayEquals(new int[] {1, -10, 0}, new int[] {bob.deaths, bob.score, bob.kills});
        assertTrue(bob.awaitingRespawn);
        assertTrue(o.contains("[Bob] menu: Respawn"));
    }

    @Test
    void teamkillsSelfKillsAndKillersFromAnotherMatchEarnNothing() throws Exception {
        // The shared host is stopped before the three-player host replaces it in the harness
        // field.
        host.stop();
        host = new ExampleHost(dir.resolve("three"), List.of("Alice", "Bob", "Carol"), true, out::add);
        Path cfg = dir.resolve("three/config/warcontrol");
        // The second map and scenario are text copies with their ids replaced, so they load with
        // the same layout as the examples.
        Files.writeString(cfg.resolve("maps/second_map.json"),
                Files.readString(cfg.resolve("maps/example_map.json")).replace("\"example_map\"", "\"second_map\""));
        Files.writeString(cfg.resolve("scenarios/second.json"), Files.readString(cfg.resolve("scenarios/example_scenario.json"))
                .replace("example_scenario", "second").replace("example_map", "second_map").replace("Example Op", "Second Op"));
        run("/war reload");
        ready(true);
        // Carol joins through the /war menu and ends up in a different match from Alice.
        run("/war map save second_map", "tick 40", "as Carol", "/war", "slot 2", "slot 1", "tick 20", "/war", "slot 2", "slot 1");
        assertNotNull(matches().getMatchForPlayer(player("Carol")));
        assertNotSame(matches().getMatchForPlayer(player("Alice")), matches().getMatchForPlayer(player("Carol")));

        // Bob, on Alice's team, dies to Carol from the other match, respawns and picks a class,
        // then dies to Alice as a teamkill; Alice then kills herself.
        run("as Bob", "die by Carol", "respawn", "slot 3", "die by Alice", "as Alice", "die by Alice");
        PlayerMatchData alice = data("Alice");
        // None of these deaths credits a kill or a coin, but each still costs 10: Alice has 1
        // death and -10, Bob has 2 deaths and -20.
        assertArrayEquals(new int[] {0, 0, 0}, new int[] {alice.kills, alice.killCoins, data("Carol").kills});
        assertArrayEquals(new int[] {1, -10}, new int[] {alice.deaths, alice.score});
        assertArrayEquals(new int[] {2, -20}, new int[] {data("Bob").deaths, data("Bob").score});
    }

    @Test
    void matchDeathsDropNothingWhileOtherDeathsDo() {
        // Outside a match, Bob's death drops his stick as one item entity.
        run("as Bob", "hold minecraft:stick", "die", "respawn");
        assertEquals(1, entities(ItemEntity.class).size());
        ready(true);
        // Match deaths, with or without a killer, drop nothing, so the count stays at 1.
        run("as Bob", "die by Alice", "as Alice", "die");
        assertEquals(1, entities(ItemEntity.class).size());
        assertTrue(data("Bob").deaths == 1 && data("Alice").deaths == 1);
    }

    @Test
    void respawnAfterAMatchDeathWaitsInSpectatorAtTheClassMenu() {
        ready(false);
        // After respawning, Bob waits in spectator mode and the last output is the team and class
        // menu; picking slot 3 returns him to survival.
        String o = run("as Bob", "die by Alice", "respawn");
        assertEquals(GameType.SPECTATOR, player("Bob").gameMode.getGameModeForPlayer());
        assertTrue(o.endsWith("[Bob] menu: Team and Class"));
        run("slot 3");
        assertEquals(GameType.SURVIVAL, player("Bob").gameMode.getGameModeForPlayer());
    }
}
