/*
 * Exercises the config loader through a running host: each test edits, deletes or corrupts files
 * under config/warcontrol in the harness directory, triggers a reload with the /war reload chat
 * command, then checks both the files on disk and the parsed data from
 * WarControl.get().getConfigData(). DEFAULTS and the cfg and data helpers are shared by all tests.
 * data() is called afresh after each command rather than cached, so every check sees whatever
 * object the last reload left in place. Assertions compare exact chat lines, so any change to a
 * message breaks them.
 */
package org.jaltavex.TotalWar.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.jaltavex.TotalWar.HostHarness;
import org.jaltavex.TotalWar.WarControl;
import org.junit.jupiter.api.Test;

/** Section 6 of jobs.md: loading the config tree, its fallbacks, and saving. */
class WarConfigManagerTest extends HostHarness {
    /**
     * Relative paths of the files expected under warcontrol-defaults; entries in subfolders use
     * forward slashes, so the same string works for the classpath lookup and for Path.resolve.
     */
    private static final String[] DEFAULTS = {"global.json", "classes.json", "magazine.json", "modes/conquest.json",
            "maps/example_map.json", "scenarios/example_scenario.json"};

    /**
     * The file name may include a subfolder, such as modes/conquest.json.
     */
    private Path cfg(String file) {
        return dir.resolve("config/warcontrol/" + file);
    }

    private WarConfigData data() {
        return WarControl.get().getConfigData();
    }

    @Test
    void firstStartCopiesEveryBundledDefault() throws Exception {
        for (String file : DEFAULTS) {
            // getResourceAsStream returns null for a missing resource, so a default absent from
            // the classpath makes readAllBytes throw and fails the test.
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("warcontrol-defaults/" + file)) {
                // The comparison is byte for byte, so the copy must not reformat or re-encode the
                // bundled file; the file name serves as the failure message.
                assertArrayEquals(in.readAllBytes(), Files.readAllBytes(cfg(file)), file);
            }
        }
        // Checks that the copied files were also parsed: the example map is found by id, and
        // classes.json yields three classes.
        assertEquals("Example Map", data().findMapById("example_map").displayName);
        assertEquals(3, data().classes.classes.size());
    }

    @Test
    void reloadKeepsEditedFilesAndRestoresMissingOnes() throws Exception {
        // The text is edited rather than re-serialised, so the later equality check shows that
        // reload left the user's file untouched. If the exact substring is absent, the replace
        // does nothing and the slotSpacing check fails.
        String edited = Files.readString(cfg("global.json")).replace("\"slotSpacing\": 100", "\"slotSpacing\": 77");
        Files.writeString(cfg("global.json"), edited);
        // A missing magazine.json is expected to be copied again from the defaults, while the
        // edited global.json is not overwritten.
        Files.delete(cfg("magazine.json"));
        assertEquals("[Alice] chat: Config reloaded.", run("/war reload"));
        assertEquals(edited, Files.readString(cfg("global.json")));
        assertEquals(77, data().global.reset.slotSpacing);
        assertTrue(Files.exists(cfg("magazine.json")));
        assertEquals(1, data().magazine.items.size());
    }

    @Test
    void brokenFilesFallBackToDefaults() throws Exception {
        // Four kinds of bad input: malformed JSON, an array where an object is expected, a number
        // where a list is expected, and an empty file.
        Files.writeString(cfg("global.json"), "{\"hub\": oops");
        Files.writeString(cfg("classes.json"), "[1, 2]");
        Files.writeString(cfg("magazine.json"), "{\"items\": 5}");
        Files.writeString(cfg("modes/conquest.json"), "");
        assertEquals("[Alice] chat: Config reloaded.", run("/war reload"));
        assertEquals(900, data().conquest.timeLimitSeconds, "an empty file gets the defaults too");
        // 6000 differs from the 100 in the bundled global.json, so this value comes from the
        // in-code fallback and not from the bundled file.
        assertEquals(6000, data().global.reset.slotSpacing);
        assertEquals(80.0, data().global.hub.spawnPos.y);
        // Broken classes and magazine files fall back to empty lists, not to the bundled entries.
        assertTrue(data().classes.classes.isEmpty());
        assertTrue(data().magazine.items.isEmpty());
        // The broken text stays on disk exactly as written; the fallback exists only in memory.
        assertEquals("{\"hub\": oops", Files.readString(cfg("global.json")));
        // Commands see the fallback data as well: the bundled rifleman class and shop item 1 are
        // gone.
        assertEquals("[Alice] chat: Class not found: rifleman", run("/war class give rifleman"));
        assertEquals("[Alice] chat: Shop item not found: 1", run("/war magazine del 1"));
    }

    @Test
    void badMapAndScenarioFilesAreSkipped() throws Exception {
        // A map that fails to parse, lacks an id, or has a blank id must be skipped without
        // failing the whole reload.
        Files.writeString(cfg("maps/broken.json"), "{\"id\": ");
        Files.writeString(cfg("maps/noid.json"), "{\"displayName\": \"No id\"}");
        Files.writeString(cfg("maps/blank.json"), "{\"id\": \" \"}");
        // The map is keyed by the id inside the file, Second, and not by the file name.
        Files.writeString(cfg("maps/file_name.json"), "{\"id\": \"Second\", \"points\": []}");
        Files.writeString(cfg("scenarios/broken.json"), "[{");
        // mapId is written in a different case from the stored map id, and the scenario is later
        // looked up as OTHER, so both lookups must ignore case.
        Files.writeString(cfg("scenarios/other.json"), "{\"id\": \"other\", \"mapId\": \"SECOND\", \"displayName\": \"Other Op\"}");
        assertEquals("[Alice] chat: Config reloaded.", run("/war reload"));
        assertEquals(Set.of("example_map", "Second"), data().maps.keySet());
        assertEquals(Set.of("example_scenario", "other"), data().scenarios.keySet());
        assertSame(data().findMapById("Second"), data().findMapById(data().findScenarioById("OTHER").mapId));
        // Only slots 0 and 1 may appear in Bob's menu, so the skipped files add no entries.
        String menu = run("as Bob", "/war", "slot 2", "show");
        assertTrue(menu.contains("slot 0: ") && menu.contains("slot 1: ") && !menu.contains("slot 2: "), menu);
    }

    @Test
    void mapIdsMatchIgnoringCaseAndSaveUnderTheStoredId() throws Exception {
        // The map id is typed in upper case while the stored id is lower case.
        run("move 20 65 20", "/war map addpoint EXAMPLE_MAP p9 5");
        // The save uses the stored id as the file name, so no upper-case duplicate appears and the
        // map count stays at one.
        assertFalse(Files.exists(cfg("maps/EXAMPLE_MAP.json")));
        assertTrue(Files.readString(cfg("maps/example_map.json")).contains("\"p9\""));
        assertEquals(1, data().maps.size());
    }

    @Test
    void savesArePrettyUtf8AndReadBack() throws Exception {
        // The two stick clicks mark a selection, the map is saved under a non-ASCII display name,
        // ticks pass, and the reload reads it back from disk.
        run("hold minecraft:stick", "leftclick 16 60 16", "rightclick 47 75 47",
                "/war map save example_map Карта «Север»", "tick 10", "/war reload");
        // Decoded explicitly as UTF-8, so the check fails if the file was written in another
        // charset.
        String json = new String(Files.readAllBytes(cfg("maps/example_map.json")), StandardCharsets.UTF_8);
        // The two-space indent and the raw Cyrillic and guillemet characters show pretty printing
        // without escaping non-ASCII text.
        assertTrue(json.contains("\n  \"displayName\": \"Карта «Север»\",\n"), json);
        assertEquals("Карта «Север»", data().findMapById("example_map").displayName);
        // The quoted argument becomes the item name and the trailing word its description.
        run("hold minecraft:emerald", "/war magazine add 3 2 \"Камень\" зелёный", "/war reload");
        // Shop entries sit deeper in the tree, hence the six-space indent.
        assertTrue(Files.readString(cfg("magazine.json")).contains("\n      \"name\": \"Камень\",\n"));
        assertEquals("зелёный", data().magazine.findById(3).description);
    }
}
