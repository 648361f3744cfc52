/*
 * Drives the admin plot list and detail screens with scripted clicks, key presses and ticks, then
 * checks the text that show() renders and the map config held on the server. slotReady saves the
 * example map and has Bob pick slots, so a generated arena slot exists before Alice runs /war map
 * config. openDetail builds on that by clicking the first list row and ticking once. Buttons are
 * reached by fixed screen coordinates, so moving a widget in a screen layout means updating the
 * matching clicks here.
 */
package org.jaltavex.TotalWar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.config.MapConfig;
import org.jaltavex.TotalWar.util.PlotMapCache;
import org.junit.jupiter.api.Test;

/** The admin plot screens, opened with /war map config. */
class PlotScreensTest extends ClientHarness {
    /** Saves the example map; Bob's first create request generates its slot. */
    private void slotReady() {
        saveExampleMap();
        // Bob acts first and picks slot 2, then slot 0. The twenty ticks let the slot finish
        // generating before Alice, who runs the admin commands, takes over again.
        run("as Bob", "/war", "slot 2", "slot 0", "tick 20", "as Alice");
    }

    private String openDetail() {
        slotReady();
        // The row at 100, 90 is the first slot in the list. Without the tick, the returned text
        // would hold only the placeholder that the row supplies, not the full detail.
        run("/war map config", "click 100 90", "tick");
        return show();
    }

    /**
     * Reads the live config, so edits made by screen buttons are visible without a reload.
     */
    private MapConfig map(String id) {
        return WarControl.get().getConfigData().findMapById(id);
    }

    /**
     * Clicks the field, erases at most eight characters, then types. A field that already holds
     * more than eight characters keeps its leading ones.
     */
    private void type(int x, int y, String text) {
        run("click " + x + " " + y);
        for (int i = 0; i < 8; i++) {
            run("key backspace");
        }
        run("type " + text);
    }

    @Test
    void plotListShowsSlotsRefreshesAndOpensTheDetail() {
        slotReady();
        assertTrue(run("/war map config").contains("[Alice] screen: WarPlotListScreen"));
        String s = show();
        assertTrue(s.contains("Example") && s.contains("example_map (32 x 32)") && s.contains("Idle, Ready"), s);
        assertTrue(run("click 440 416").contains("[Alice] screen: WarPlotListScreen"), "Refresh re-opens the list");
        assertTrue(run("click 100 90").contains("[Alice] screen: WarPlotDetailScreen"));
        assertTrue(show().contains("Map: example_map"), "before the detail arrives");
        run("tick");
        s = show();
        assertTrue(s.contains("Map: Example") && s.contains("Size: 32 x 32") && s.contains("Offset: 200, 200")
                && s.contains("Idle, Ready") && s.contains("Points: 3") && s.contains("Base A: 4, 65, 4")
                && s.contains("Base B: 27, 65, 27") && s.contains("Charlie") && s.contains("24, 65, 8"), s);
        // Label y values step by 32 and sit 10 px above fields at 90, 122, 154 and 186. The field
        // clicks in the other test, at 99, 131 and 163, land inside those fields.
        assertTrue(s.contains(", 80) Point id\n") && s.contains(", 112) Point name\n") && s.contains(", 144) Radius\n")
                && s.contains(", 176) Y\n"), "each label sits 10 px above its field: " + s);
        // Opening the detail registers the preview texture for the map, so the lookup finds it.
        // After ESC the same lookup must return null.
        ResourceLocation texture = new ResourceLocation("minecraft", "dynamic/plot_map/example_map_1");
        assertNotNull(host.client().m_91097_().getTexture(texture), "the slot colours are uploaded");
        assertTrue(run("key escape").contains("[Alice] screen: none"));
        assertNull(host.client().m_91097_().getTexture(texture), "ESC releases the texture");
        run("/war map config", "click 100 90");
        // The button at 350, 464 is Back on the detail screen and Close on the list. Clicking it
        // twice therefore leaves both screens.
        assertTrue(run("click 350 464").contains("[Alice] screen: WarPlotListScreen"), "Back");
        assertTrue(run("click 350 464").contains("[Alice] screen: none"), "Close");
    }

    @Test
    void plotDetailSetsBasesAndAddsPicksAndDeletesPoints() {
        openDetail();
        // Until a preview cell is picked, the base button does nothing and prints no output.
        assertEquals("", run("click 370 200"), "Set base A needs a cursor");
        assertTrue(run("click 40 100", "show").contains("Cursor: 1, 3"));
        run("click 370 200");
        // Y must match exactly, but X is checked only to within 0.1. The detail later prints it
        // rounded as Base A: 1, 64, 3.
        assertEquals(64.0, map("example_map").teams.A.baseSpawn.y, 1e-6);
        assertEquals(1.7, map("example_map").teams.A.baseSpawn.x, 0.1);
        run("click 700 226");
        // With the id field still empty, Add leaves the count at 3.
        assertEquals(3, map("example_map").points.size(), "Add needs a point id");
        type(650, 99, "delta");
        type(650, 131, "Delta");
        type(620, 163, "6");
        // A successful Add prints nothing. The following tick refreshes the detail so that the new
        // point shows.
        assertEquals("", run("click 700 226"));
        run("tick");
        String s = show();
        assertTrue(s.contains("Points: 4") && s.contains("Base A: 1, 64, 3") && s.contains("Delta"), s);
        // Clicking the point list at 650, 305 selects alpha. This moves the cursor to 8, 24 and
        // fills the fields with its id, radius 5 and Y 65.
        s = run("click 650 305", "show");
        assertTrue(s.contains("Cursor: 8, 24") && s.contains(" alpha\n") && s.contains(" 5\n") && s.contains(" 65\n"), s);
        // Delete acts on the point that is currently selected.
        assertTrue(run("click 700 254").contains("[Alice] chat: Point alpha deleted."));
        assertNull(map("example_map").points.stream().filter(p -> p.id.equals("alpha")).findAny().orElse(null));
        // The typed text "6" is stored as radius 6.0.
        assertEquals(6.0, map("example_map").points.stream().filter(p -> p.id.equals("delta")).findAny().get().radius, 1e-6);
    }

    @Test
    void plotDetailUpdatesRegeneratesDeletesAndReplacesTheSlot() throws Exception {
        // Copies the example map as second_map with only its id changed, and reloads so the config
        // knows it.
        Path maps = dir.resolve("config/warcontrol/maps");
        Files.writeString(maps.resolve("second_map.json"), Files.readString(maps.resolve("example_map.json"))
                .replace("\"example_map\"", "\"second_map\""));
        run("/war reload");
        slotReady();
        // After 60 ticks the second_map slot exists and appears as the second row, at 100, 134.
        run("/war map save second_map Second", "tick 60", "/war map config", "click 100 134", "tick");
        String out = run("click 370 256");
        assertTrue(out.contains("[Alice] chat: Slot deleted for map second_map.") && out.contains("screen: WarPlotListScreen"), out);
        assertEquals(1, matches().getArenaSlotSnapshot().size());
        PlotMapCache.invalidateByMapId("example_map"); // static: an earlier test may have filled it
        // The glass goes to 210, 74, 210, which is inside the example slot at offset 200, 200.
        run("hold minecraft:glass", "place 210 74 210", "click 100 90", "tick");
        // Local 10, 10 maps to preview pixel 40, 40. The 32-block map spans 128 pixels per row,
        // which gives four pixels per block.
        int glass = 40 * 128 + 40;
        // 0xFF000000 is the pixel value for an empty spot, as the assertion after regeneration
        // confirms.
        assertTrue(WarClientState.getPlotDetail().mapColors[glass] != 0xFF000000, "the preview shows the glass");
        assertTrue(run("click 370 228").contains("[Alice] chat: Update queued for map example_map."));
        run("tick 40");
        assertTrue(run("click 490 228").contains("[Alice] chat: Regeneration queued for map example_map."));
        run("tick 40", "click 490 464", "tick");
        assertEquals(0xFF000000, WarClientState.getPlotDetail().mapColors[glass], "regenerating cleared it from the preview");
        assertEquals("", run("click 490 256"), "Replace needs a map pick");
        // The click at 400, 370 picks second_map in the map list, which enables Replace.
        out = run("click 400 370", "click 490 256");
        assertTrue(out.contains("[Alice] chat: Slot replaced with map second_map.") && out.contains("screen: WarPlotDetailScreen"), out);
        assertTrue(run("tick", "show").contains("Map: Second"));
        assertEquals("second_map", matches().getArenaSlotSnapshot().get(0).mapId);
    }
}
