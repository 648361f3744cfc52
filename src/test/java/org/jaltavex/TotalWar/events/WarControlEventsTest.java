/*
 * Checks the mod's event handlers through the host harness: server start and stop, player login
 * and logout, chat routing, the server tick's save jobs and generated arena slots, and the stick
 * selection. Login and logout are driven directly through the server's player list, while
 * everything else goes through run commands whose output lines are matched.
 */
package org.jaltavex.TotalWar.events;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.config.ArenaSlotConfig;
import org.jaltavex.TotalWar.config.GlobalConfig;
import org.junit.jupiter.api.Test;

/** Server lifecycle, login and logout, chat, the server tick and the stick's left click. */
class WarControlEventsTest extends EventHarness {
    @Test
    void serverStartLoadsConfigAndRegistersCommandsAndStopDropsThem() {
        // After start, the config tree exists on disk, the match manager exists and the example
        // map is loaded; quick join finds nothing because no match is open.
        Path cfg = dir.resolve("config/warcontrol");
        assertTrue(Files.exists(cfg.resolve("global.json")) && Files.exists(cfg.resolve("maps/example_map.json")));
        assertNotNull(matches());
        assertNotNull(WarControl.get().getConfigData().findMapById("example_map"));
        assertTrue(run("as Bob", "/war quick").contains("[Bob] chat: No matches available."));
        // Stopping clears both the match manager and the config data, and later ticks and
        // explosions must not throw once they are gone.
        host.stop();
        assertNull(matches());
        assertNull(WarControl.get().getConfigData());
        assertDoesNotThrow(() -> run("tick", "explode 0 64 0"));
    }

    @Test
    void loginSendsAPlayerInNoMatchToTheHubInSurvival() {
        ServerPlayer bob = player("Bob");
        // Bob is moved away and put in creative before relogging, so the checks show that login
        // alone restores survival and the hub spawn at 0.5 65 0.5.
        run("as Bob", "move 300 70 -40");
        bob.m_143403_(GameType.CREATIVE);
        host.server().m_6846_().logout(bob);
        host.server().m_6846_().login(bob);
        assertEquals(GameType.SURVIVAL, bob.gameMode.getGameModeForPlayer());
        assertArrayEquals(new double[] {0.5, 65, 0.5}, new double[] {bob.m_20185_(), bob.m_20186_(), bob.m_20189_()});
    }

    @Test
    void logoutLeavesTheMatchAndTheLastOneOutResetsIt() {
        ready(false);
        ServerPlayer bob = player("Bob");
        // When Bob logs out mid-match, Alice is told, and Bob is removed from the match, his
        // inventory is emptied and he is sent to the hub.
        host.server().m_6846_().logout(bob);
        assertTrue(run("as Alice").contains("[Alice] chat: Bob left the match."));
        assertNull(matches().getMatchForPlayer(bob));
        assertTrue(bob.m_150109_().f_35974_.stream().allMatch(ItemStack::m_41619_));
        assertEquals(0.5, bob.m_20185_());
        // Once Alice also logs out, the match list is empty.
        host.server().m_6846_().logout(player("Alice"));
        assertTrue(matches().getMatches().isEmpty());
    }

    @Test
    void chatInAMatchGoesToTheMatchOrTeam() {
        // Outside a match, chat is plain and reaches everyone.
        assertTrue(run("chat hi").contains("[Bob] chat: <Alice> hi"));
        ready(false);
        // In a match, plain text and /g reach Bob with a [G] prefix, /t reaches only Alice because
        // Bob is on the other team, and the unknown /x prefix is sent as ordinary chat.
        String o = run("chat hello all", "chat /t team only", "chat /g everyone", "chat /x other");
        assertTrue(o.contains("[Bob] chat: [G] <Alice> hello all"));
        assertFalse(o.contains("chat: <Alice> hello all"));
        assertTrue(o.contains("[Alice] chat: [G] <Alice> team only"));
        assertFalse(o.contains("[Bob] chat: [G] <Alice> team only"));
        assertTrue(o.contains("[Bob] chat: [G] <Alice> everyone"));
        assertTrue(o.contains("[Bob] chat: <Alice> /x other"));
    }

    @Test
    void serverTickFinishesSaveJobsAndWritesGeneratedSlots() throws Exception {
        // The corners at 16 60 16 and 47 75 47 span 47 - 16 + 1 = 32 blocks, the same width as the
        // slot range 200..231.
        String o = run("hold minecraft:stick", "leftclick 16 60 16", "rightclick 47 75 47", "/war map save example_map Example");
        assertTrue(o.contains("[Alice] chat: Saving map example_map..."));
        // The save finishes on later ticks, not when the command runs.
        assertTrue(run("tick 40").contains("[Alice] chat: Map example_map saved."));
        // Bob joins through the menu; global.json is then read back and must hold slot 0, marked
        // generated, for example_map at offset 200.
        run("as Bob", "/war", "slot 2", "slot 0", "tick 20");
        GlobalConfig global = new Gson().fromJson(Files.readString(dir.resolve("config/warcontrol/global.json")), GlobalConfig.class);
        ArenaSlotConfig slot = global.reset.arenaSlots.get(0);
        assertEquals("example_map", slot.mapId);
        assertTrue(slot.generated);
        assertEquals(200, slot.offsetX);
    }

    @Test
    void stickClicksMarkCornersForOperatorsOnly() {
        // Alice places cobblestone, then switches to the stick and is put in creative mode.
        run("hold minecraft:cobblestone", "place 5 64 5", "hold minecraft:stick");
        player("Alice").m_143403_(GameType.CREATIVE);
        // Left and right clicks set positions 1 and 2, and the left click does not break the
        // block; Bob's click produces no output and leaves him with no selection.
        String o = run("leftclick 5 64 5", "rightclick 9 70 -2", "as Bob", "hold minecraft:stick", "leftclick 1 2 3");
        assertTrue(o.contains("[Alice] chat: Position 1 set to 5, 64, 5."));
        assertTrue(o.contains("[Alice] chat: Position 2 set to 9, 70, -2."));
        assertEquals("minecraft:cobblestone", block(5, 64, 5));
        assertFalse(o.contains("[Bob]"));
        // The stored minimum z is -2, the smaller of the two clicked z values.
        assertEquals(-2, WarControl.get().getSelection(player("Alice")).min.z);
        assertNull(WarControl.get().getSelection(player("Bob")));
    }
}
