/*
 * Runs every /war command row, the stick corner selection and the /g and /t chats with no match
 * running. It checks chat replies, opened screens and the JSON files written under
 * config/warcontrol. Alice acts by default and can use the admin commands; "as Bob" switches to a
 * player who is refused them. Helpers wrap the stick selection, read config files as Gson objects,
 * find a point by id and print inventory slots, so a test can compare files and items after each
 * command.
 */
package org.jaltavex.TotalWar.command;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import org.jaltavex.TotalWar.HostHarness;
import org.jaltavex.TotalWar.WarControl;
import org.junit.jupiter.api.Test;

/** Section 1 of jobs.md without a match: every command row, the stick selection, /g and /t. */
class WarCommandsTest extends HostHarness {
    private String select(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Left-click sets corner 1 and right-click sets corner 2, both while holding a stick.
        return run("hold minecraft:stick", "leftclick " + x1 + " " + y1 + " " + z1, "rightclick " + x2 + " " + y2 + " " + z2);
    }

    private JsonObject json(String file) throws Exception {
        // Reads the file again on every call, so it reflects the latest save.
        return JsonParser.parseString(Files.readString(cfg(file))).getAsJsonObject();
    }

    private Path cfg(String file) {
        return dir.resolve("config/warcontrol/" + file);
    }

    /**
     * Scans the points array with an exact, case-sensitive id match and returns null when none
     * matches.
     */
    private JsonObject point(String id) throws Exception {
        for (var p : json("maps/example_map.json").getAsJsonArray("points")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    private String item(int slot) {
        // A stack prints with its count first, such as "5 ", which the kit tests rely on.
        return player("Alice").m_150109_().f_35974_.get(slot).toString();
    }

    private String inventory(String name) {
        return player(name).m_150109_().f_35974_.toString();
    }

    @Test
    void warOpensLobbyScreenOrMainMenu() {
        assertTrue(run("/war").contains("[Alice] screen: WarLobbyScreen"));
        assertTrue(run("as Bob", "/war").contains("[Bob] menu: Main Menu"));
    }

    @Test
    void leaveOutsideMatchSaysNothingAndQuickFindsNoMatch() {
        assertEquals("", run("/war leave"));
        assertEquals("[Alice] chat: No matches available.", run("/war quick"));
    }

    @Test
    void stickSelectsCornersOnlyForOps() {
        // The chest at the second corner shows whether the stick click is cancelled or goes
        // through to the block.
        run("hold minecraft:chest", "place 5 64 5");
        String out = select(1, 2, 3, 5, 64, 5);
        assertTrue(out.contains("[Alice] chat: Position 1 set to 1, 2, 3."), out);
        assertTrue(out.contains("[Alice] chat: Position 2 set to 5, 64, 5."), out);
        assertTrue(player("Alice").openedContainers.isEmpty(), "the stick click is cancelled");
        // Without a stick no corner is set and nothing is printed.
        assertEquals("", run("hold minecraft:dirt", "leftclick 1 2 3"));
        // Bob cannot select corners: nothing is printed and his right-click opens the chest.
        assertEquals("", run("as Bob", "hold minecraft:stick", "leftclick 1 2 3", "rightclick 5 64 5"));
        assertFalse(player("Bob").openedContainers.isEmpty(), "Bob's click goes through");
    }

    @Test
    void mapSaveStoresRegionAndNameAtOnceAndReportsWhenDone() throws Exception {
        // The corners are given largest first. The file must still store min 16, 60, 16 and max
        // 47, 75, 47.
        select(47, 75, 47, 16, 60, 16);
        // Everything after the id is kept as the name, including the double space.
        assertEquals("[Alice] chat: Saving map example_map...", run("/war map save example_map Nice  Name"));
        JsonObject map = json("maps/example_map.json");
        assertEquals("Nice  Name", map.get("displayName").getAsString());
        assertEquals("{\"x\":16,\"y\":60,\"z\":16}", map.getAsJsonObject("templateRegion").get("min").toString());
        assertEquals("{\"x\":47,\"y\":75,\"z\":47}", map.getAsJsonObject("templateRegion").get("max").toString());
        // EXAMPLE_MAP resolves to the same map, and a second save is refused while the first is
        // still running.
        assertTrue(run("/war map save EXAMPLE_MAP").contains("A save is already in progress."));
        assertTrue(run("tick 10").contains("[Alice] chat: Map example_map saved."));
        assertTrue(Files.exists(cfg("templates/example_map/meta.nbt")));
        // A save with no name keeps the display name already stored.
        run("/war map save example_map", "tick 10");
        assertEquals("Nice  Name", json("maps/example_map.json").get("displayName").getAsString());
    }

    @Test
    void mapSaveGuards() {
        // The checks come in a fixed order: a full two-corner selection first, then an existing
        // map, then both bases set.
        assertTrue(run("/war map save example_map").contains("Select a region with a stick (left and right click)."));
        run("hold minecraft:stick", "leftclick 0 60 0");
        assertTrue(run("/war map save example_map").contains("Select a region with a stick"), "one corner is not enough");
        select(0, 60, 0, 9, 70, 9);
        assertTrue(run("/war map save nomap").contains("Set up the map first."));
        // The lower-case team "a" is accepted.
        run("move 2 64 2", "/war map setbase fresh a");
        assertTrue(run("/war map save fresh").contains("Set both team bases first."));
        run("/war map setbase fresh B");
        assertTrue(run("/war map save fresh").contains("Saving map fresh..."));
    }

    @Test
    void setbaseCreatesMapFromSelectionWithLocalPositionAndFacing() throws Exception {
        assertTrue(run("/war map setbase arena2 a").contains("Select a region with the stick first."));
        select(131, 75, 131, 100, 60, 100);
        // Moves to 110.5, 64, 112.5 with yaw 90 and pitch 10. Against the region min 100, 60, 100
        // this stores 10.5, 64.0, 12.5: X and Z become relative, while Y stays 64.
        run("move 110.5 64 112.5 90 10");
        assertEquals("[Alice] chat: Base A set.", run("/war map setbase arena2 a"));
        JsonObject map = json("maps/arena2.json");
        assertEquals("{\"x\":100,\"y\":60,\"z\":100}", map.getAsJsonObject("templateRegion").get("min").toString());
        JsonObject a = map.getAsJsonObject("teams").getAsJsonObject("A");
        assertTrue(a.get("baseSet").getAsBoolean());
        assertEquals("{\"x\":10.5,\"y\":64.0,\"z\":12.5,\"yaw\":90.0,\"pitch\":10.0}", a.get("baseSpawn").toString());
        assertFalse(map.getAsJsonObject("teams").getAsJsonObject("B").get("baseSet").getAsBoolean());
        assertEquals("[Alice] chat: Team must be A or B.", run("/war map setbase arena2 c"));
    }

    @Test
    void setbaseNeedsTemplateRegionOfExistingMap() throws Exception {
        // The map exists but has no template region, so no position can count as inside it.
        Files.writeString(cfg("maps/bare.json"), "{\"id\": \"bare\", \"templateRegion\": null}");
        run("/war reload");
        assertEquals("[Alice] chat: You must stand inside the map region.", run("/war map setbase bare a"));
    }

    @Test
    void addpointCreatesThenUpdatesIgnoringCase() throws Exception {
        run("move 20 65 30");
        // The position 20, 65, 30 is stored as 4, 65, 14, which fits a template minimum of 16 on X
        // and Z with Y kept. The name keeps its double space.
        assertEquals("[Alice] chat: Point Delta saved.", run("/war map addpoint example_map Delta 7.5 Big  Hill"));
        JsonObject p = point("Delta");
        assertEquals("Big  Hill", p.get("name").getAsString());
        assertEquals(7.5, p.get("radius").getAsDouble());
        assertEquals("{\"x\":4.0,\"y\":65.0,\"z\":14.0}", p.get("pos").toString());
        // DELTA updates the existing point instead of adding one. The count stays 4, the stored id
        // stays Delta, the name is cleared, and 17, 61, 18 becomes 1, 61, 2.
        run("move 17 61 18", "/war map addpoint example_map DELTA 1");
        assertEquals(4, json("maps/example_map.json").getAsJsonArray("points").size());
        p = point("Delta");
        assertEquals("", p.get("name").getAsString());
        assertEquals(1.0, p.get("radius").getAsDouble());
        assertEquals("{\"x\":1.0,\"y\":61.0,\"z\":2.0}", p.get("pos").toString());
    }

    @Test
    void argumentRangesAndMalformedInputAreRefusedByTheParser() throws Exception {
        String before = Files.readString(cfg("maps/example_map.json"));
        // The radius must lie in 1 to 256 and the pad cooldown must be at least 1. Non-numbers,
        // missing arguments and unknown subcommands are also rejected. Each case must reply in
        // chat without saving.
        String[] bad = {"/war map addpoint example_map p 0.99", "/war map addpoint example_map p 256.01",
                "/war map addpoint example_map p abc", "/war vehicle pad add example_map v A boat 0",
                "/war vehicle pad add example_map v A boat x", "/war map addpoint example_map",
                "/war nonsense", "/war map", "/warx"};
        for (String line : bad) {
            String out = run(line);
            assertTrue(out.startsWith("[Alice] chat: ") && !out.contains("saved"), line + " -> " + out);
        }
        assertEquals(before, Files.readString(cfg("maps/example_map.json")));
        String magazine = Files.readString(cfg("magazine.json"));
        run("hold minecraft:emerald");
        // The shop id and cost must both be at least 1, as must the id given to del.
        assertTrue(run("/war magazine add 0 5 Gem text").contains("Integer must not be less than 1"));
        assertTrue(run("/war magazine add 2 0 Gem text").contains("Integer must not be less than 1"));
        assertTrue(run("/war magazine del 0").contains("Integer must not be less than 1"));
        assertEquals(magazine, Files.readString(cfg("magazine.json")));
        // The bounds 1 and 256 themselves are accepted, and so is a cooldown of 1.
        assertTrue(run("/war map addpoint example_map lo 1").contains("Point lo saved."));
        assertTrue(run("/war map addpoint example_map hi 256").contains("Point hi saved."));
        assertTrue(run("/war vehicle pad add example_map v A boat 1").contains("Vehicle pad v saved."));
    }

    @Test
    void mapConfigOpensPlotList() {
        assertTrue(run("/war map config").contains("[Alice] screen: WarPlotListScreen"));
    }

    @Test
    void padAddSavesPlaceholderOrEntityPad() throws Exception {
        run("move 26 65 21");
        // A pad without an entity is saved as a placeholder, and the reply points to /war vehicle
        // sync to fill it.
        String out = run("/war vehicle pad add example_map gate B");
        assertTrue(out.contains("Vehicle pad gate saved.") && out.contains("Pad gate created; use /war vehicle sync"), out);
        // substring(14) strips the 14-character "[Alice] chat: " prefix.
        assertEquals("Vehicle pad tank saved.", run("/war vehicle pad add example_map tank A \"minecraft:boat\" 45").substring(14));
        // GATE replaces the gate pad regardless of case but stores the new id as typed, so there
        // are still three pads. The "tag:" form is stored as spawnEntityTag.
        run("/war vehicle pad add example_map GATE A boat", "/war vehicle pad add example_map tagged B \"tag:vehicles\"");
        var pads = json("maps/example_map.json").getAsJsonArray("vehiclePads");
        assertEquals(3, pads.size());
        assertEquals("vehicles", pads.get(2).getAsJsonObject().get("spawnEntityTag").getAsString(), "the tag form keeps its tag");
        JsonObject gate = pads.get(0).getAsJsonObject();
        assertEquals("GATE", gate.get("id").getAsString());
        assertEquals("A", gate.get("team").getAsString());
        assertEquals("boat", gate.get("spawnEntityId").getAsString());
        // No cooldown was given, so the default of 300 applies. The position 26, 65, 21 becomes
        // 10, 65, 5 relative to the template minimum.
        assertEquals(300, gate.get("cooldownSeconds").getAsInt());
        assertEquals("{\"x\":10.0,\"y\":65.0,\"z\":5.0}", gate.get("pos").toString());
        JsonObject tank = pads.get(1).getAsJsonObject();
        assertEquals("minecraft:boat", tank.get("spawnEntityId").getAsString());
        assertEquals(45, tank.get("cooldownSeconds").getAsInt());
    }

    @Test
    void classGiveReplacesInventoryWithKit() {
        // The held stick must disappear, because giving a kit replaces the whole inventory.
        run("hold minecraft:stick");
        assertEquals("[Alice] chat: Kit given: rifleman", run("/war class give rifleman"));
        assertTrue(item(0).contains("iron_sword") && item(1).contains("bow"), item(0) + item(1));
        assertFalse(inventory("Alice").contains("stick"));
        assertEquals("[Alice] chat: Class not found: nope", run("/war class give nope"));
    }

    @Test
    void classSetinvStoresInventoryAsKit() throws Exception {
        run("hold minecraft:emerald 5");
        Inventory inv = player("Alice").m_150109_();
        // Puts a stack of 7 into slot 1. The saved kit must bring it back into slot 1 with the
        // same count.
        inv.m_6836_(1, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42412_, 7));
        assertEquals("[Alice] chat: Kit saved for class assault.", run("/war class assault setinv"));
        assertTrue(Files.readString(cfg("classes.json")).contains("emerald"));
        run("hold minecraft:stick", "/war class give assault");
        assertTrue(item(0).startsWith("5 ") && item(0).contains("emerald"), item(0));
        assertTrue(item(1).startsWith("7 ") && item(1).contains("arrow"), item(1));
        assertEquals("[Alice] chat: Class not found: ghost", run("/war class ghost setinv"));
    }

    @Test
    void arenaSetMovesRegionAndReallocatesSlots() throws Exception {
        // Without a selection, the arena region is refused.
        assertEquals("[Alice] chat: Select a region first.", run("/war arena set"));
        saveExampleMap();
        // Generates the example slot first so there is a slot for the new region to reallocate.
        run("/war arena reload", "tick 10");
        select(1000, 0, 1000, 1300, 255, 1300);
        assertEquals("[Alice] chat: Arena region saved.", run("/war arena set"));
        run("tick 10");
        JsonObject reset = json("global.json").getAsJsonObject("reset");
        assertEquals(1000, reset.getAsJsonObject("arenaRegion").getAsJsonObject("min").get("x").getAsInt());
        assertEquals(1, reset.getAsJsonArray("arenaSlots").size());
        var slot = reset.getAsJsonArray("arenaSlots").get(0).getAsJsonObject();
        assertEquals("example_map", slot.get("mapId").getAsString());
        // The single slot moves to the new region minimum, offset 1000, and is marked generated
        // after the ticks.
        assertEquals(1000, slot.get("offsetX").getAsInt());
        assertTrue(slot.get("generated").getAsBoolean());
    }

    @Test
    void arenaAutoReportsDone() {
        assertEquals("[Alice] chat: Automatic setup finished.", run("/war arena auto"));
    }

    @Test
    void arenaReloadGeneratesMissingSlotsAndRepairsChangedOnes() {
        // Stone placed at 20, 61, 22 is saved into the template. In the slot at offset 200 it
        // shows up at 204, 61, 206: local 4 and 6 from the template minimum of 16.
        run("hold minecraft:stone 9", "place 20 61 22");
        saveExampleMap();
        assertEquals("[Alice] chat: Arena slots reloaded.", run("/war arena reload"));
        ServerLevel level = host.server().overworld();
        BlockPos inSlot = new BlockPos(204, 61, 206);
        run("tick 10");
        assertEquals("Block{minecraft:stone}", level.m_8055_(inSlot).toString());
        run("break 204 61 206");
        assertTrue(level.m_8055_(inSlot).m_60795_());
        // A reload puts the broken block back, because it repairs slots whose blocks differ from
        // the template.
        run("/war arena reload", "tick 10");
        assertEquals("Block{minecraft:stone}", level.m_8055_(inSlot).toString());
        // Bob's picks start a match on the slot. The block is broken afterwards, so the next
        // reload finds it changed while the slot is in use.
        run("as Bob", "/war", "slot 2", "slot 0", "as Alice", "break 204 61 206");
        assertNotNull(matches().getMatchForPlayer(player("Bob")));
        run("/war arena reload", "tick 10");
        assertTrue(level.m_8055_(inSlot).m_60795_(), "a slot in use is not regenerated under its match");
    }

    @Test
    void reloadRereadsFilesAndBuildsNewManager() throws Exception {
        // Keeps the old manager to show that reload replaces it and also reads the edited scenario
        // file.
        var old = matches();
        Files.writeString(cfg("scenarios/example_scenario.json"),
                Files.readString(cfg("scenarios/example_scenario.json")).replace("Example Operation", "Night Raid"));
        assertEquals("[Alice] chat: Config reloaded.", run("/war reload"));
        assertNotSame(old, matches());
        assertEquals("Night Raid", WarControl.get().getConfigData().findScenarioById("example_scenario").displayName);
    }

    @Test
    void magazineAddStoresHeldItemAndReplacesSameId() throws Exception {
        run("hold minecraft:emerald 3");
        // The first word becomes the name. The rest is trimmed into the description, so the
        // trailing space is dropped.
        assertEquals("[Alice] chat: Shop item saved: 7", run("/war magazine add 7 15 Gems  Shiny green stones "));
        var items = json("magazine.json").getAsJsonArray("items");
        JsonObject e = items.get(items.size() - 1).getAsJsonObject();
        assertEquals(7, e.get("id").getAsInt());
        assertEquals(15, e.get("cost").getAsInt());
        assertEquals("Gems", e.get("name").getAsString());
        assertEquals("Shiny green stones", e.get("description").getAsString());
        assertTrue(e.get("item").getAsString().contains("minecraft:emerald"), e.toString());
        // A quoted name may contain a space. The same id 7 replaces the earlier entry, leaving the
        // one existing item plus this one.
        run("/war magazine add 7 20 \"Gem pack\" x");
        items = json("magazine.json").getAsJsonArray("items");
        assertEquals(2, items.size());
        assertEquals("Gem pack", items.get(1).getAsJsonObject().get("name").getAsString());
        // The limit is 100 characters. Trailing spaces are trimmed before the length check, so the
        // padded 100-character description passes.
        assertEquals("[Alice] chat: Description is too long.", run("/war magazine add 8 1 Long " + "d".repeat(101)));
        assertTrue(run("/war magazine add 8 1 Ok " + "d".repeat(100) + "  ").contains("Shop item saved: 8"));
        assertEquals("[Alice] chat: Hold an item in your main hand.", run("hold nothing", "/war magazine add 9 1 Air x"));
    }

    @Test
    void magazineDelRemovesOnce() throws Exception {
        // The magazine starts with a single item, id 1, so a second delete finds nothing.
        assertEquals("[Alice] chat: Shop item removed: 1", run("/war magazine del 1"));
        assertEquals(0, json("magazine.json").getAsJsonArray("items").size());
        assertEquals("[Alice] chat: Shop item not found: 1", run("/war magazine del 1"));
    }

    @Test
    void globalChatReachesEveryone() {
        // The message is trimmed at both ends, but its inner spaces are kept.
        String out = run("as Bob", "/g  hello   all ");
        assertTrue(out.contains("[Alice] chat: [G] <Bob> hello   all"), out);
        assertTrue(out.contains("[Bob] chat: [G] <Bob> hello   all"), out);
    }

    @Test
    void teamChatOutsideMatchIsRefused() {
        assertEquals("[Bob] chat: You are not in a match.", run("as Bob", "/t hi"));
    }

    @Test
    void bobWithoutOpLevelIsRefusedEveryAdminCommand() throws Exception {
        String magazine = Files.readString(cfg("magazine.json"));
        var manager = matches();
        run("as Bob", "hold minecraft:emerald", "move 20 65 20");
        // Each admin row must fail with a single chat line ending in the parser's "<--[HERE]"
        // marker. Afterwards the files, the manager and Bob's held emerald must all be unchanged.
        String[] admin = {"/war map save example_map", "/war map setbase example_map a",
                "/war map addpoint example_map p 5", "/war map config", "/war map release example_map",
                "/war vehicle pad add example_map v A", "/war vehicle sync v", "/war class give rifleman",
                "/war class rifleman setinv", "/war match end m", "/war arena set", "/war arena auto",
                "/war arena reload", "/war reload", "/war magazine add 5 5 x y", "/war magazine del 1"};
        for (String line : admin) {
            String out = run(line);
            assertTrue(out.startsWith("[Bob] chat: ") && out.endsWith("<--[HERE]") && !out.contains("\n"), line + " -> " + out);
        }
        assertEquals(magazine, Files.readString(cfg("magazine.json")));
        assertSame(manager, matches());
        assertTrue(inventory("Bob").contains("emerald"));
        assertTrue(run("/war").contains("[Bob] menu: Main Menu"));
    }
}
