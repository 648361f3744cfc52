/*
 * Checks class kits and class rules in a match: how classes.json entries become inventory and
 * armour, per-team limits and scenario allow-lists, kill-coin class costs, and the magazine shop.
 * Tests edit config text through edit before the match starts, then drive Alice through screen
 * clicks and Bob through menu slots.
 */
package org.jaltavex.TotalWar.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.player.Inventory;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.packet.SelectClassPacket;
import org.junit.jupiter.api.Test;

/** Section 7: kits, class limits and allow-lists, class costs and the kill-coin shop. */
class ClassKitTest extends MatchTestBase {
    @Test
    void kitFillsSlotsAndArmourFromListsTagsAndBothEntryForms() {
        // The edits add an unknown item to the primary list, give the secondary slot both a tag
        // and a list, mix the count and NBT entry forms with bad entries, and list more armour
        // than there are slots.
        edit("classes.json", "[\"minecraft:iron_sword\"]", "[\"minecraft:nope\", \"minecraft:iron_sword\"]",
                "\"secondaryTag\": null,\n        \"secondaryItems\": [\"minecraft:bow\"]",
                "\"secondaryTag\": \"warcontrol:engineer_buildables\", \"secondaryItems\": [\"minecraft:bow\"]",
                "[\"minecraft:arrow*32\", \"minecraft:cooked_beef*8\"]", "[\"minecraft:arrow*500\", \"minecraft:nope*3\", "
                        + "\"{id:'minecraft:golden_apple',Count:5b}\", \"{Count:2b}\", \"minecraft:stick*0\"]",
                "\"minecraft:leather_helmet\",", "\"minecraft:iron_helmet\", \"minecraft:bow\",",
                "\"minecraft:leather_boots\"", "\"minecraft:leather_boots\", \"minecraft:iron_boots\"");
        fight();
        Inventory inv = player("Alice").m_150109_();
        // The unknown id and the NBT entry without an id are dropped, arrow*500 is capped at 64,
        // the golden apple keeps Count 5, stick*0 still gives 1, and the secondary slot takes oak
        // planks from the tag rather than the bow.
        assertEquals("[1 minecraft:iron_sword, 1 minecraft:oak_planks, 64 minecraft:arrow, 5 minecraft:golden_apple, "
                + "1 minecraft:stick, 0 minecraft:air]", inv.f_35974_.subList(0, 6).toString());
        // Armour is listed feet first; the iron boots are used instead of the leather ones, and
        // the bow listed among the armour is not equipped.
        assertEquals("[1 minecraft:iron_boots, 1 minecraft:leather_leggings, 1 minecraft:leather_chestplate, "
                + "1 minecraft:iron_helmet]", inv.f_35975_.toString());
    }

    @Test
    void classLimitIsPerTeamAndTheTeamListOverridesTheSharedList() {
        // With one of each class per team, team B is allowed only engineer and team A only
        // rifleman.
        edit("classes.json", "\"limitPerTeam\": 4", "\"limitPerTeam\": 1");
        edit("scenarios/example_scenario.json", "\"classIds\": []", "\"classIds\": [\"rifleman\"]",
                "\"classIdsTeamB\": []", "\"classIdsTeamB\": [\"engineer\"]");
        MatchInstance match = startMatch();
        // Alice's screen lists Engineer but not Rifleman, so she is on the team B side.
        String screen = run("click 520 68", "show");
        has(screen, "ENGINEER");
        assertFalse(screen.contains("Rifleman"));
        has(run("click 714 448"), "[Alice] chat: Class selected: Engineer");
        // Bob, on Alice's team, is refused Engineer at the limit and Rifleman as not allowed, then
        // switches to team A, where Rifleman is allowed.
        has(run("as Bob", "slot 1", "slot 3", "slot 2", "slot 0", "slot 3", "slot 2"),
                "[Bob] chat: Лимит класса достигнут.\n", "[Bob] chat: Класс недоступен в этом сценарии.\n[Bob] chat: You joined team A.",
                "[Bob] chat: Класс недоступен в этом сценарии.\n[Bob] chat: Class selected: Rifleman");
        // A class selection sent as a packet is handled on the next tick and answered with the
        // same selection message.
        WarNetwork.sendToServer(new SelectClassPacket(match.getId(), "engineer", ""));
        has(run("tick 0"), "[Alice] chat: Class selected: Engineer");
    }

    @Test
    void classCostNeedsKillCoinsAndIsPaidOnThePick() {
        startMatch();
        run("click 283 68", "click 38 128");
        // Bob's slot-4 class costs kill coins he does not have, so his class stays empty.
        has(run("as Bob", "slot 1", "slot 4"), "[Bob] chat: Недостаточно КиллКоинов.");
        assertEquals("", data("Bob").classId);
        // Alice kills Bob three times at one coin each, giving 3; picking Assault spends all 3 and
        // puts an iron axe in her first slot.
        run("slot 2", "die by Alice", "respawn", "die by Alice", "respawn", "die by Alice", "respawn", "as Alice", "tick 10");
        assertEquals(3, data("Alice").killCoins);
        has(run("click 714 448"), "[Alice] chat: Class selected: Assault");
        assertEquals(0, data("Alice").killCoins);
        assertEquals("1 minecraft:iron_axe", player("Alice").m_150109_().f_35974_.get(0).toString());
    }

    @Test
    void shopSellsForKillCoinsWithACostOfAtLeastOne() {
        // Cost 0 in the file is raised to 1 at purchase.
        edit("magazine.json", "\"cost\": 2", "\"cost\": 0");
        fight();
        // One kill gives Alice exactly one coin.
        run("as Bob", "die by Alice", "respawn", "as Alice");
        has(run("key b", "tick 1", "show"), "[Alice] screen: WarMagazineScreen", "Golden Apple", "Kill coins: 1");
        // Buying spends it, leaving 0, so the next purchase is refused.
        has(run("click 56 78", "show", "click 745 451"), "[Alice] chat: Bought Golden Apple for 1 kill coins.");
        assertEquals(0, data("Alice").killCoins);
        assertTrue(player("Alice").m_150109_().f_35974_.stream().anyMatch(s -> s.toString().equals("1 minecraft:golden_apple")));
        has(run("click 745 451"), "[Alice] chat: Not enough kill coins.");
    }
}
