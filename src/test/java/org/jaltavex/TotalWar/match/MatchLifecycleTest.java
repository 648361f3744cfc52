/*
 * Walks a match from creation to class pick through the host harness. run() feeds scripted
 * commands as the current player ("as Bob", "slot N", "click x y", "tick N") and returns the chat,
 * title, screen and menu lines they produce, which has() then searches. Bob works through chest
 * menus and Alice through screens. Each test builds on bobCreates or startMatch, so a match exists
 * before joining, countdown or picks are checked. Config edits and the persisted global.json show
 * how scenario defaults are clamped and how arena slots are laid out.
 */
package org.jaltavex.TotalWar.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.GameType;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team.CollisionRule;
import net.minecraft.world.scores.Team.Visibility;
import net.minecraftforge.registries.ForgeRegistries;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.packet.CreateMatchPacket;
import org.junit.jupiter.api.Test;

/** Section 3: create, slot, join, countdown, start, team and class pick, leave. */
class MatchLifecycleTest extends MatchTestBase {
    /**
     * Opens the main menu, picks Create Match at slot 2, then the first scenario at slot 0.
     */
    private static final String[] CREATE = {"/war", "slot 2", "slot 0"};

    /**
     * The first create only starts generating the map's slot and fails, so 20 ticks let generation
     * finish before the second create succeeds. The result is the match Bob is then queued in.
     */
    private MatchInstance bobCreates() {
        saveExampleMap();
        run("as Bob");
        run(CREATE);
        run("tick 20");
        run(CREATE);
        return matches().getMatchForPlayer(player("Bob"));
    }

    /**
     * Reads the arena slot list as written to config/warcontrol/global.json under
     * reset.arenaSlots.
     */
    private JsonArray slots() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/warcontrol/global.json")))
                .getAsJsonObject().getAsJsonObject("reset").getAsJsonArray("arenaSlots");
    }

    @Test
    void createClampsTheScenarioDefaults() throws Exception {
        // Pushes each default out of range so the created match shows the clamped values.
        edit("scenarios/example_scenario.json", "\"defaultScoreToWin\": 1000", "\"defaultScoreToWin\": 9000",
                "\"defaultTimeLimitSeconds\": 1200", "\"defaultTimeLimitSeconds\": 300",
                "\"defaultMaxPlayers\": 24", "\"defaultMaxPlayers\": 15");
        MatchInstance match = bobCreates();
        assertTrue(match.getId().startsWith("match_"));
        // The expected values show 300 seconds raised to 900, 9000 points lowered to 5000 and 15
        // players raised to 16.
        assertEquals(15 * 60, match.getTimeLimitSeconds());
        assertEquals(5000, match.getScoreToWin());
        assertEquals(16, match.getMaxPlayers());
        // Sent from Alice's client, with the zero tick collecting the reply. The unknown scenario
        // leaves the match count at one.
        WarNetwork.sendToServer(new CreateMatchPacket("nope", 20, 1000, 24));
        has(run("tick 0"), "[Alice] chat: Scenario not found.");
        assertEquals(1, matches().getMatches().size());
    }

    @Test
    void theFirstRequestGeneratesTheSlotAndTheMapKeepsOneSlot() throws Exception {
        // A stone block saved into the source map at 20 66 20 is later found at 204 66 204, inside
        // the generated slot.
        run("hold minecraft:stone", "place 20 66 20");
        saveExampleMap();
        run("as Bob");
        // Two requests come before any tick. has() only checks that the joined output contains all
        // three messages, not their order.
        has(run(CREATE) + run(CREATE), "[Bob] chat: The map is being generated, please wait.",
                "[Bob] chat: Failed to create the match.", "[Bob] chat: The map is still loading, please wait.");
        assertNull(matches().getMatchForPlayer(player("Bob")));
        has(run("tick 20"), "[Bob] chat: Карта готова, можно создать матч.");
        JsonObject slot = slots().get(0).getAsJsonObject();
        assertEquals("example_map", slot.get("mapId").getAsString());
        // The first slot sits at offset 200 on both X and Z.
        assertEquals(200, slot.get("offsetX").getAsInt());
        assertEquals(200, slot.get("offsetZ").getAsInt());
        assertTrue(slot.get("generated").getAsBoolean());
        has(run(CREATE), "[Bob] chat: You are queued for the match Example Operation.");
        MatchInstance match = matches().getMatchForPlayer(player("Bob"));
        assertEquals("minecraft:stone", ForgeRegistries.BLOCKS.getKey(
                match.getLevel().m_8055_(new BlockPos(204, 66, 204)).m_60734_()).toString());
        assertEquals(231, match.getSlotMaxX());
        // The map's single slot is now active, so the next create is refused and the match count
        // stays at one.
        assertTrue(matches().isMapSlotActive("example_map"));
        has(run(CREATE), "[Bob] chat: Failed to create the match.");
        assertEquals(1, matches().getMatches().size());
    }

    @Test
    void slotsFillTheArenaAlongZFirstUpToTheSlotCount() throws Exception {
        Path maps = dir.resolve("config/warcontrol/maps");
        String map = Files.readString(maps.resolve("example_map.json"));
        // Four copies of the map under new ids give five maps in all.
        for (int i = 1; i <= 4; i++) {
            Files.writeString(maps.resolve("m" + i + ".json"), map.replace("\"example_map\"", "\"m" + i + "\""));
        }
        // Reload picks up the new map files, and one tick runs before the slot list is read.
        run("/war reload", "tick 1");
        Set<String> offsets = new HashSet<>();
        // JsonElement.toString gives the bare numbers, so each entry becomes a string such as "200
        // 300".
        slots().forEach(e -> offsets.add(e.getAsJsonObject().get("offsetX") + " " + e.getAsJsonObject().get("offsetZ")));
        // Z steps by 100 from 200 to 400 before X moves to 300, and the five maps yield only these
        // four offsets.
        assertEquals(Set.of("200 200", "200 300", "200 400", "300 200"), offsets);
    }

    @Test
    void joinQueuesWithoutTeleportAndRefusesRejoinAndClosedMatches() {
        MatchInstance match = bobCreates();
        // Alice's position before joining, compared afterwards to show that queuing does not move
        // her.
        String before = at("Alice");
        has(run("as Alice", "/war quick", "/war quick"), "[Alice] chat: You are queued for the match Example Operation.",
                "[Bob] chat: Alice joined the match.", "[Alice] chat: You are already in this match.");
        assertEquals(before, at("Alice"));
        // A queued player has no team until picking one.
        assertEquals(Team.NEUTRAL, data("Alice").team);
        // Once the match ends and Bob leaves, quick join has nothing to offer. Picking the ended
        // match from Match List (slot 1, then slot 0) is refused as closed or full.
        run("/war match end " + match.getId(), "as Bob", "/war leave");
        has(run("/war quick", "/war", "slot 1", "slot 0"), "[Bob] chat: No matches available.",
                "[Bob] chat: The match is closed or full.");
    }

    @Test
    void joiningARunningMatchGivesASpectatorTheTeamMenu() {
        startMatch();
        // Bob leaves the running match and rejoins from the match list. He joins directly instead
        // of queuing and lands in spectator mode with the team menu.
        run("as Bob", "/war leave");
        has(run("/war", "slot 0"), "[Bob] chat: You joined the match Example Operation.", "[Bob] menu: Team and Class");
        assertEquals(GameType.SPECTATOR, player("Bob").gameMode.getGameModeForPlayer());
    }

    @Test
    void countdownStartsWithTwoPlayersAndCancelsBelowTheMinimum() {
        MatchInstance match = bobCreates();
        // Forty ticks with Bob alone leave the match waiting.
        run("tick 40");
        assertEquals(MatchState.WAITING, match.getState());
        // Alice's join starts the countdown at 200 seconds.
        has(run("as Alice", "/war quick", "tick 1"), "[Bob] chat: The match starts in 200 seconds.");
        assertEquals(MatchState.COUNTDOWN, match.getState());
        // Twenty ticks later the display reads 199, so one second passes per 20 ticks.
        has(run("tick 20", "show"), "Launch in 199");
        // Alice is still the actor here, so her leave drops the count below the minimum.
        has(run("/war leave", "tick 1"), "[Bob] chat: Not enough players, countdown cancelled.");
        assertEquals(MatchState.WAITING, match.getState());
        // While the match waits, a death away from the arena respawns Bob at 0.5 65 0.5.
        run("as Bob", "move 100 65 100", "die");
        assertEquals("0.5 65.0 0.5", at("Bob"));
    }

    @Test
    void countdownEndsWithTitlesAndTheMatchRunsWithTeams() {
        // Marks where startMatch's output begins so only its lines are searched.
        int from = out.size();
        MatchInstance match = startMatch();
        String said = String.join("\n", out.subList(from, out.size()));
        // Titles count down from 5 to 1 for both players before the GO title. The first string
        // requires Bob's and Alice's numbers interleaved in exactly this order.
        has(said, "[Bob] title: 5\n[Alice] title: 4\n[Bob] title: 4\n[Alice] title: 3", "[Bob] title: 1",
                "[Alice] chat: The match has started!", "[Bob] title: GO! GO! GO!", "[Alice] screen: WarTeamSelectScreen",
                "[Bob] menu: Team and Class");
        assertEquals(MatchState.RUNNING, match.getState());
        assertTrue(player("Bob").sounds.contains(SoundEvents.f_11871_));
        assertTrue(player("Bob").sounds.contains(SoundEvents.f_12563_));
        // Alice stays a spectator until she picks a team and class.
        assertEquals(GameType.SPECTATOR, player("Alice").gameMode.getGameModeForPlayer());
        // Scoreboard team names are twR_ or twB_ plus the hex hashCode of the match id, so each
        // match gets its own pair.
        String hash = Integer.toHexString(match.getId().hashCode());
        PlayerTeam red = host.server().m_129896_().m_83489_("twR_" + hash);
        PlayerTeam blue = host.server().m_129896_().m_83489_("twB_" + hash);
        assertEquals("Red Team", red.getDisplayName().getString());
        assertEquals("Blue Team", blue.getDisplayName().getString());
        assertEquals(ChatFormatting.BLUE, blue.getColor());
        // The red team hides name tags from other teams, pushes only other teams, blocks friendly
        // fire and shows invisible teammates.
        assertEquals(Visibility.HIDE_FOR_OTHER_TEAMS, red.getNameTagVisibility());
        assertEquals(CollisionRule.PUSH_OTHER_TEAMS, red.getCollisionRule());
        assertFalse(red.isAllowFriendlyFire());
        assertTrue(red.canSeeFriendlyInvisibles());
    }

    @Test
    void teamPickFromTheScreenAndFromTheMenu() {
        MatchInstance match = startMatch();
        String hash = Integer.toHexString(match.getId().hashCode());
        // Holding a stick, Alice clicks the team A button at 283 68. The click opens the class
        // screen and puts her in the twR_ team.
        has(run("hold minecraft:stick", "click 283 68"), "[Alice] screen: WarClassSelectScreen");
        assertEquals(Team.A, data("Alice").team);
        assertEquals("twR_" + hash, host.server().m_129896_().m_83500_("Alice").getName());
        assertTrue(player("Alice").m_21205_().m_41619_());
        // Bob's class click at slot 2 before choosing any team gets only a chat reply. Slot 1 then
        // puts him in team B and reopens the menu.
        has(run("as Bob", "slot 2", "slot 1"), "[Bob] chat: Сначала выберите команду.",
                "[Bob] chat: You joined team B.\n[Bob] menu: Team and Class");
        assertEquals(Team.B, data("Bob").team);
        assertEquals("twB_" + hash, host.server().m_129896_().m_83500_("Bob").getName());
    }

    @Test
    void classPickGivesTheKitAtTheBaseWithSpawnProtection() {
        MatchInstance match = startMatch();
        // Alice picks team A, walks off to 210 65 210, then clicks Rifleman at 714 448. The pick
        // brings her back to base A.
        has(run("click 283 68", "move 210 65 210", "click 714 448"), "[Alice] chat: Class selected: Rifleman",
                "[Alice] screen: none");
        assertEquals("204.5 65.0 204.5", at("Alice"));
        assertEquals(GameType.SURVIVAL, player("Alice").gameMode.getGameModeForPlayer());
        assertEquals("rifleman", data("Alice").classId);
        // Spawn protection runs until 80 past the level time value read here.
        assertEquals(match.getLevel().m_46467_() + 80, data("Alice").spawnProtectionUntil);
        // The first inventory slot holds the rifleman kit's single iron sword.
        assertEquals("1 minecraft:iron_sword", player("Alice").m_150109_().f_35974_.get(0).toString());
    }
}
