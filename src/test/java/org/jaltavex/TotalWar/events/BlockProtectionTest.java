/*
 * Checks world protection during a running match in slot x and z 200..231. build() places blocks
 * before the match; the tests then break, place, explode and right-click inside and just outside
 * the slot, and compare the block ids read back by block(). After ready, Bob plays Engineer and
 * Alice plays Rifleman, and those roles decide who may change which blocks.
 */
package org.jaltavex.TotalWar.events;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** Block breaking, placing, explosions and containers inside a match slot (x and z 200..231). */
class BlockProtectionTest extends EventHarness {
    /**
     * Alice, in no match yet, builds in the template box (copied to the slot at +184) and beside
     * the slot: cobblestone at 208/211/200 64 208, glass at 209 64 208 and 199 64 208, chests at
     * 210 64 208 and 199 64 210. Then the match runs.
     */
    private void build() {
        run("hold minecraft:cobblestone 9", "place 24 64 24", "place 27 64 24", "place 16 64 24",
                "hold minecraft:glass 9", "place 25 64 24", "place 199 64 208",
                "hold minecraft:chest 2", "place 26 64 24", "place 199 64 210");
        ready(false);
    }

    @Test
    void onlyEngineersBreakTaggedBlocksInsideTheSlot() {
        build();
        // Alice, as Rifleman, breaks one block inside and one outside the slot; Bob, as Engineer,
        // breaks glass and cobblestone inside. Only the outside block and Bob's cobblestone go, so
        // cobblestone is breakable by engineers and glass is not.
        run("break 208 64 208", "break 199 64 208", "as Bob", "break 209 64 208", "break 211 64 208");
        assertEquals("minecraft:cobblestone", block(208, 64, 208));
        assertEquals("minecraft:air", block(199, 64, 208));
        assertEquals("minecraft:glass", block(209, 64, 208));
        assertEquals("minecraft:air", block(211, 64, 208));
        // Once Bob has left the match, his break of the same glass succeeds, so the rule applies
        // only to match players.
        run("/war leave", "break 209 64 208");
        assertEquals("minecraft:air", block(209, 64, 208));
    }

    @Test
    void onlyEngineersPlaceTaggedBlocksInsideTheSlot() {
        ready(false);
        // 198 lies outside 200..231, so Alice's cobblestone there stays while her cobblestone
        // inside is refused; Bob's glass is refused, but his oak planks are accepted.
        run("hold minecraft:cobblestone", "place 212 64 212", "place 198 64 198",
                "as Bob", "hold minecraft:glass", "place 213 64 212", "hold minecraft:oak_planks", "place 214 64 212");
        assertEquals("minecraft:air", block(212, 64, 212));
        assertEquals("minecraft:cobblestone", block(198, 64, 198));
        assertEquals("minecraft:air", block(213, 64, 212));
        assertEquals("minecraft:oak_planks", block(214, 64, 212));
    }

    @Test
    void explosionsSpareBlocksInsideTheSlot() {
        build();
        // A power-2 explosion centred on the outside glass at x 199 also reaches the cobblestone
        // at x 200; only the block outside the slot is destroyed.
        run("explode 199.5 64.5 208.5 2");
        assertEquals("minecraft:cobblestone", block(200, 64, 208));
        assertEquals("minecraft:air", block(199, 64, 208));
    }

    @Test
    void containersInsideTheSlotStayShut() {
        build();
        // Only the chest outside the slot, at 199 64 210, is recorded as opened; the one at 210 64
        // 208 stays shut.
        run("rightclick 210 64 208", "rightclick 199 64 210");
        assertEquals(List.of(new BlockPos(199, 64, 210)), player("Alice").openedContainers);
    }
}
