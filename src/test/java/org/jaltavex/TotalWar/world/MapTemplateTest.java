/*
 * Drives a hosted server through text commands to check that saving a map's template box writes
 * one NBT file per chunk that holds blocks, plus a meta file. It also checks that arena generation
 * copies those blocks and chest contents into a slot, and that the plot screens' Update,
 * Regenerate, Delete and Replace buttons change or refuse slots. Helpers read block names at world
 * positions, find labels in the rendered screen text to click them, and build a standard template
 * of stone and a chest of emeralds, then save and generate it. Saves and generation complete only
 * over ticks, so most steps are followed by tick commands.
 */
package org.jaltavex.TotalWar.world;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.jaltavex.TotalWar.HostHarness;
import org.junit.jupiter.api.Test;

/**
 * Section 5 of jobs.md: template save and apply, and the slot admin actions of the plot screens.
 * The example map's template box starts at 16, 60, 16; the slot it gets in the default arena starts at 200, 200.
 */
class MapTemplateTest extends HostHarness {
    /**
     * Labels exactly as drawn on the plot detail screen; press matches them whole, so a changed
     * caption breaks every test that uses it.
     */
    private static final String UPDATE = "Update Slot", REGENERATE = "Regenerate", DELETE = "Delete Slot",
            REPLACE = "Replace Map";

    private Level level() {
        return host.server().overworld();
    }

    private String block(int x, int y, int z) {
        // The replacement strips the Block{minecraft: prefix and the closing brace, so a plain
        // stone state reads as "stone".
        return level().m_8055_(new BlockPos(x, y, z)).toString().replaceAll("Block\\{minecraft:(.*)}", "$1");
    }

    private Path templates(String file) {
        // A map's template lives in a folder named after the map id under this directory.
        return dir.resolve("config/warcontrol/templates/" + file);
    }

    /** Clicks the first text drawn on Alice's screen that reads exactly label. */
    private String press(String label) {
        // "show" lists each drawn text as screen (x, y) text. The MULTILINE $ makes the label end
        // its line, so "Example" cannot match a longer text that starts with it. Pattern.quote
        // keeps labels such as "Add / Update Point" literal. The click lands on the text's own
        // coordinates.
        String screen = run("show");
        Matcher m = Pattern.compile("screen \\((\\d+), (\\d+)\\) " + Pattern.quote(label) + "$", Pattern.MULTILINE)
                .matcher(screen);
        // On failure the whole screen dump is printed, to show which labels were there.
        assertTrue(m.find(), label + " not on\n" + screen);
        return run("click " + m.group(1) + " " + m.group(2));
    }

    /** Puts stone, and a chest holding 5 emeralds, into the template box, saves it and generates the slot. */
    private void buildSaveAndGenerate() {
        // Both blocks lie in the template box from 16, 60, 16, so after generation they appear 184
        // blocks further on X and Z: 20, 61, 22 becomes 204, 61, 206. The next line puts 5
        // emeralds into chest slot 0.
        run("hold minecraft:stone 9", "place 20 61 22", "hold minecraft:chest", "place 21 61 22");
        ((Container) level().m_7702_(new BlockPos(21, 61, 22))).m_6836_(0, new ItemStack(Items.f_42616_, 5));
        saveExampleMap();
        run("/war arena reload", "tick 10");
    }

    /** The chat line that pressing label brings. */
    private String say(String label) {
        // Delete and Replace can print more lines, such as the next screen, so only the chat line
        // is compared.
        return press(label).lines().findFirst().orElse("");
    }

    private String openDetail(String row) {
        run("/war map config");
        return press(row);
    }

    /** A second map, "other", size x size from 64, 60, 64, with a dirt block at its local 1, 1, 1. */
    private void saveOtherMap(int size) {
        // The box runs from 64 to max inclusive. Size 32 gives max 95, the same width as the
        // example map; 33 gives 96 and a different size.
        int max = 63 + size;
        // Dirt at 65, 61, 65 is local 1, 1, 1 of the box from 64, 60, 64. The stick clicks set the
        // box corners, up to y 75.
        run("hold minecraft:dirt", "place 65 61 65", "hold minecraft:stick", "leftclick 64 60 64",
                "rightclick " + max + " 75 " + max, "move 70 65 70", "/war map setbase other a",
                "/war map setbase other b", "/war map save other Other", "tick 10");
    }

    @Test
    void saveWritesMetaAndOnlyChunksWithBlocks() throws Exception {
        // 20, 61, 22 lies in chunk 1, 1 (20 >> 4 = 1, 22 >> 4 = 1) and 40, 75, 40 in chunk 2, 2.
        // The box 16..47 spans chunks 1 and 2 on each axis, so chunks 1, 2 and 2, 1 hold only air
        // and get no file.
        run("hold minecraft:stone 9", "place 20 61 22", "place 40 75 40");
        saveExampleMap();
        try (var files = Files.list(templates("example_map"))) {
            assertEquals(List.of("chunk_1_1.nbt", "chunk_2_2.nbt", "meta.nbt"),
                    files.map(p -> p.getFileName().toString()).sorted().toList());
        }
        CompoundTag meta = NbtIo.m_128937_(templates("example_map/meta.nbt").toFile());
        // 32 x 16 x 32 is the box 16..47 by 60..75 by 16..47.
        assertEquals(32, meta.m_128451_("sizeX"));
        assertEquals(16, meta.m_128451_("sizeY"));
        assertEquals(32, meta.m_128451_("sizeZ"));
        // A single-file template next to the folder, which the next save must delete.
        Files.writeString(templates("example_map.nbt"), "old single-file template");
        run("break 40 75 40");
        saveExampleMap();
        assertFalse(Files.exists(templates("example_map.nbt")));
        assertFalse(Files.exists(templates("example_map/chunk_2_2.nbt")), "a re-save drops stale chunks");
        assertTrue(Files.exists(templates("example_map/chunk_1_1.nbt")));
        assertTrue(run("/war map save example_map").contains("Saving map example_map"));
        // A directory at the chunk file's path makes writing that chunk fail.
        Files.createDirectories(templates("example_map/chunk_1_1.nbt"));
        assertFalse(run("tick 40").contains("saved"), "a chunk that cannot be written fails the save, unreported");
    }

    @Test
    void firstMatchRequestGeneratesSlotWithBlocksAndChestContents() {
        // 47, 75, 47 is the box's far corner, so the copy must reach 231, 75, 231.
        run("hold minecraft:stone 9", "place 20 61 22", "place 47 75 47", "hold minecraft:chest", "place 21 61 22");
        ((Container) level().m_7702_(new BlockPos(21, 61, 22))).m_6836_(3, new ItemStack(Items.f_42616_, 5));
        saveExampleMap();
        // 206, 61, 206 maps back to template point 22, 61, 22, which is air, so this dirt survives
        // only if the slot is not cleared.
        run("hold minecraft:dirt", "place 206 61 206");
        // No slot has been generated yet, so this first request starts generation and gets the
        // wait message; the ready message follows only after ticks.
        String out = run("as Bob", "/war", "slot 2", "slot 0");
        assertTrue(out.contains("[Bob] chat: The map is being generated, please wait."), out);
        assertTrue(run("tick 20").contains("[Bob] chat: Карта готова, можно создать матч."));
        assertEquals("stone", block(204, 61, 206));
        assertEquals("stone", block(231, 75, 231));
        assertEquals("chest", block(205, 61, 206));
        // The emeralds must stay in chest slot 3, where they were put in the template.
        assertEquals("5 minecraft:emerald", ((Container) level().m_7702_(new BlockPos(205, 61, 206))).getItem(3).toString());
        assertEquals("air", block(206, 61, 206), "the slot box is cleared first");
        assertEquals("chest", block(21, 61, 22), "the template box is left as it was");
    }

    @Test
    void updateSkipsClearingAndRegenerateClears() {
        buildSaveAndGenerate();
        openDetail("Example");
        // Damages the slot: the stone at 204, 61, 206 is broken, dirt is added at 206, 61, 206,
        // and the next line empties the chest.
        run("break 204 61 206", "hold minecraft:dirt", "place 206 61 206");
        ((Container) level().m_7702_(new BlockPos(205, 61, 206))).m_6211_();
        // Update pastes the template without clearing, so the stone and emeralds come back while
        // the extra dirt stays.
        assertEquals("[Alice] chat: Update queued for map example_map.", press(UPDATE));
        run("tick 10");
        assertEquals("stone", block(204, 61, 206));
        assertEquals("dirt", block(206, 61, 206));
        assertEquals("5 minecraft:emerald", ((Container) level().m_7702_(new BlockPos(205, 61, 206))).getItem(0).toString());
        // Regenerate clears the box first, so the dirt is gone afterwards.
        assertEquals("[Alice] chat: Regeneration queued for map example_map.", press(REGENERATE));
        run("tick 10");
        assertEquals("air", block(206, 61, 206));
        assertEquals("stone", block(204, 61, 206));
    }

    @Test
    void slotActionsRefuseBusyMissingOrUnknownSlots() throws Exception {
        buildSaveAndGenerate();
        openDetail("Example");
        // Until the queued update runs on a tick, the slot counts as busy.
        press(UPDATE);
        assertEquals("[Alice] chat: The slot is busy, try again later.", press(REGENERATE));
        assertEquals("[Alice] chat: The slot is busy, try again later.", say(DELETE));
        run("tick 10");
        Path map = dir.resolve("config/warcontrol/maps/example_map.json");
        String json = Files.readString(map);
        // The pattern runs through the third closing brace, so it replaces a templateRegion object
        // holding two nested objects with null.
        Files.writeString(map, json.replaceFirst("\"templateRegion\": \\{[^}]*}[^}]*}[^}]*}", "\"templateRegion\": null"));
        run("/war reload");
        openDetail("Example");
        assertEquals("[Alice] chat: Map example_map has no template region.", press(UPDATE));
        // Unparsable JSON leaves the map unloaded, and its row is then labelled by its id instead
        // of "Example".
        Files.writeString(map, "{");
        run("/war reload");
        openDetail("example_map");
        assertEquals("[Alice] chat: Map not found: example_map", press(REGENERATE));
        Files.writeString(map, json);
        run("/war reload");
        // With the file restored, deleting meta.nbt alone is enough for the template to count as
        // missing.
        Files.delete(templates("example_map/meta.nbt"));
        openDetail("Example");
        assertEquals("[Alice] chat: No saved template for map example_map.", press(UPDATE));
        // Deleting a slot does not need a saved template.
        assertEquals("[Alice] chat: Slot deleted for map example_map.", say(DELETE));
        // Delete returns to the list screen, so the row is pressed again to reach the detail
        // screen.
        press("Example");
        assertEquals("[Alice] chat: No slot is reserved for map example_map.", press(UPDATE));
        assertEquals("[Alice] chat: No slot is reserved for map example_map.", say(DELETE));
    }

    @Test
    void slotInUseByMatchCannotBeChanged() {
        startMatch();
        openDetail("Example");
        for (String action : List.of(UPDATE, REGENERATE, DELETE)) {
            assertTrue(say(action).startsWith("[Alice] chat: The slot is in use; end its match first."), action);
            // A refused action may leave the detail screen, so it is reopened before the next
            // action.
            openDetail("Example");
        }
    }

    @Test
    void deleteSlotForgetsItAndReturnsToList() throws Exception {
        buildSaveAndGenerate();
        openDetail("Example");
        String out = press(DELETE);
        assertTrue(out.contains("[Alice] chat: Slot deleted for map example_map."), out);
        assertTrue(out.contains("[Alice] screen: WarPlotListScreen"), out);
        // One tick lets global.json be rewritten before it is read.
        run("tick 1");
        JsonObject global = JsonParser.parseString(Files.readString(dir.resolve("config/warcontrol/global.json"))).getAsJsonObject();
        assertEquals(0, global.getAsJsonObject("reset").getAsJsonArray("arenaSlots").size());
        assertFalse(matches().isMapSlotActive("example_map"));
        // Once the slot is forgotten, there is nothing left to release.
        assertTrue(run("/war map release example_map").contains("Failed to release"));
    }

    @Test
    void replaceSwapsInAnotherMapOfTheSameSize() {
        buildSaveAndGenerate();
        saveOtherMap(32);
        openDetail("Example");
        press("Other");
        String out = press(REPLACE);
        assertTrue(out.contains("[Alice] chat: Slot replaced with map other."), out);
        assertTrue(out.contains("[Alice] screen: WarPlotDetailScreen"), out);
        run("tick 10");
        // The other map's dirt at local 1, 1, 1 lands one block past the slot origin 200, 60, 200
        // on each axis.
        assertEquals("dirt", block(201, 61, 201));
        // The example map's stone is gone, so the slot was cleared before the paste.
        assertEquals("air", block(204, 61, 206));
        assertEquals("other", matches().getArenaSlotSnapshot().get(0).mapId);
    }

    @Test
    void replaceRefusesOtherSizeOrMissingTemplate() {
        buildSaveAndGenerate();
        // This makes the other map 33 wide, one more than the example map's 32.
        saveOtherMap(33);
        // Map "plain" gets a base but never a saved template.
        run("move 20 65 20", "/war map setbase plain a");
        openDetail("Example");
        press("Other");
        assertEquals("[Alice] chat: Failed to replace the slot.", say(REPLACE));
        openDetail("Example");
        press("plain");
        assertEquals("[Alice] chat: No saved template for map plain.", say(REPLACE));
        // After both refusals the slot still holds the example map and its blocks.
        assertEquals("example_map", matches().getArenaSlotSnapshot().get(0).mapId);
        assertEquals("stone", block(204, 61, 206));
    }

    @Test
    void detailScreenSetsClampedBaseAndEditsPoints() throws Exception {
        buildSaveAndGenerate();
        openDetail("Example");
        // These clicks use fixed coordinates of the detail screen's widgets and stop working if
        // its layout moves.
        run("tick 1", "click 286 330");
        press("Set Base B");
        run("click 156 135", "click 600 98", "type p7");
        press("Add / Update Point");
        run("tick 1");
        Path file = dir.resolve("config/warcontrol/maps/example_map.json");
        JsonObject map = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // The base is stored under teams.B.baseSpawn as an object with x, y, z, yaw and pitch.
        assertEquals("{\"x\":31.0,\"y\":64.0,\"z\":31.0,\"yaw\":0.0,\"pitch\":0.0}",
                map.getAsJsonObject("teams").getAsJsonObject("B").get("baseSpawn").toString());
        assertTrue(Files.readString(file).contains("\"p7\""));
        assertEquals("[Alice] chat: Point p7 deleted.", say("Delete Point"));
        assertFalse(Files.readString(file).contains("\"p7\""));
    }

    @Test
    void slotsFillAlongZFirstUpToSlotCount() throws Exception {
        Path global = dir.resolve("config/warcontrol/global.json");
        // The replacement only applies if global.json holds exactly "slotCount": 4 with that
        // spacing; otherwise four slots remain.
        Files.writeString(global, Files.readString(global).replace("\"slotCount\": 4", "\"slotCount\": 2"));
        // Adds maps m2 and m3 next to the example map, so three maps compete for two slots.
        run("hold minecraft:stick", "leftclick 0 60 0", "rightclick 39 70 39", "move 1 64 1", "/war map setbase m2 a",
                "leftclick 0 60 0", "rightclick 9 70 9", "/war map setbase m3 a", "/war reload", "tick 1");
        var slots = matches().getArenaSlotSnapshot();
        assertEquals(2, slots.size());
        // The second slot is 100 blocks further along Z at the same X, so slots fill along Z
        // first.
        assertEquals(Set.of("200,200", "200,300"),
                slots.stream().map(s -> s.offsetX + "," + s.offsetZ).collect(Collectors.toSet()));
    }

    @Test
    void negativeCoordinatesTemplateRoundTrip() {
        // The box runs from -20 to 11, and -1, 61, -1 lies in chunk -1, -1 because chunk
        // coordinates round down (-1 >> 4 = -1).
        run("hold minecraft:stone 9", "place -1 61 -1", "place -20 60 -20", "hold minecraft:stick", "leftclick -20 60 -20",
                "rightclick 11 75 11", "move 0 65 0", "/war map setbase neg a", "/war map setbase neg b",
                "/war map save neg", "tick 10", "/war arena reload", "tick 20");
        assertTrue(Files.exists(templates("neg/chunk_-1_-1.nbt")));
        var slot = matches().getArenaSlotSnapshot().stream().filter(s -> s.mapId.equals("neg")).findFirst().orElseThrow();
        assertTrue(slot.generated);
        // -1 is 19 blocks past the box corner -20, hence offset + 19; the corner block itself
        // lands exactly at the slot offset.
        assertEquals("stone", block(slot.offsetX + 19, 61, slot.offsetZ + 19));
        assertEquals("stone", block(slot.offsetX, 60, slot.offsetZ));
    }

    @Test
    void generatedSlotSurvivesReloadSoFirstRequestCreatesMatch() {
        // The example map is saved with no blocks placed.
        saveExampleMap();
        // The slot's generated state must survive /war reload.
        run("/war arena reload", "tick 10", "/war reload");
        String out = run("as Bob", "/war", "slot 2", "slot 0");
        assertTrue(out.contains("[Bob] chat: You are queued for the match Example Operation."), out);
        // No generation message appears, so the already generated slot was used directly.
        assertFalse(out.contains("generated"), out);
    }
}
