/*
 * Checks combat rules in a running match: damage blocked by spawn protection and by the victim's
 * own safe zone, which hits count as damage dealt or healing done, pushing players out of the
 * enemy base, and keeping tossed items. Positions are chosen a tenth of a block either side of
 * zone edges measured from the bases at 204.5 and 227.5.
 */
package org.jaltavex.TotalWar.events;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;

/** Damage protection, damage and healing stats, base zones and item tosses (bases at 204.5 and 227.5). */
class CombatZoneTest extends EventHarness {
    @Test
    void spawnProtectionAndTheOwnSafeZoneBlockDamage() {
        ready(false);
        ServerPlayer bob = player("Bob");
        // At x 222.4, Bob is 5.1 blocks from his base at 227.5, but he has only just spawned, so
        // the hit is ignored.
        run("as Bob", "move 222.4 65 227.5", "hurt 5 by Alice");
        assertEquals(20f, bob.getHealth());
        // After 81 ticks spawn protection no longer helps, but at x 222.6 Bob is 4.9 blocks from
        // his base, inside his own safe zone.
        run("tick 81", "move 222.6 65 227.5", "hurt 5 by Alice");
        assertEquals(20f, bob.getHealth());
        // Back at 5.1 blocks the hit lands: 20 - 5 = 15, and Alice is credited with 5.
        run("move 222.4 65 227.5", "hurt 5 by Alice");
        assertEquals(15f, bob.getHealth());
        assertEquals(5f, data("Alice").damageDealt);
    }

    @Test
    void onlyEnemyHitsCountAsDamageDealtAndHealsCount() {
        ready(true);
        ServerPlayer bob = player("Bob");
        // With ready(true) both players are Blue, so Alice's hit is friendly, and neither Bob's
        // self-hit nor the sourceless hit comes from an enemy. Health ends at 20 - 3 - 2 - 1 + 4 =
        // 18, no damage dealt is counted, and the heal counts as 4.
        run("tick 81", "as Bob", "move 215 65 215", "hurt 3 by Alice", "hurt 2 by Bob", "hurt 1", "heal 4");
        assertEquals(18f, bob.getHealth());
        assertEquals(0f, data("Alice").damageDealt);
        assertEquals(0f, data("Bob").damageDealt);
        assertEquals(4f, data("Bob").healingDone);
    }

    @Test
    void playersInsideTheEnemyNoEnemyRadiusAreSentHome() {
        ready(false);
        ServerPlayer alice = player("Alice");
        // x 221.6 is 5.9 from Bob's base at 227.5, inside the no-enemy radius, so Alice is sent
        // back to her own base at 204.5, 204.5.
        String o = run("move 221.6 65 227.5", "tick");
        assertTrue(o.contains("[Alice] chat: You cannot enter the enemy base!"));
        assertArrayEquals(new double[] {204.5, 204.5}, new double[] {alice.m_20185_(), alice.m_20189_()});
        // x 221.4 is 6.1 away, just outside the radius, so she stays where she is.
        assertFalse(run("move 221.4 65 227.5", "tick").contains("enemy base"));
        assertEquals(221.4, alice.m_20185_());
        assertNotNull(alice.m_21124_(MobEffects.f_19618_));
        // z 209.4 is 4.9 from Alice's base at 204.5, so Bob is sent back to 227.5.
        assertTrue(run("as Bob", "move 204.5 65 209.4", "tick").contains("[Bob] chat: You cannot enter the enemy base!"));
        assertEquals(227.5, player("Bob").m_20185_());
    }

    @Test
    void tossedItemsComeBackDuringAMatchExceptForCreativeOperators() {
        // Outside a match, a dropped stick becomes an item entity.
        run("hold minecraft:stick", "drop");
        assertEquals(1, entities(ItemEntity.class).size());
        ready(false);
        ServerPlayer alice = player("Alice");
        int carried = carried(alice);
        // In a match the drop is returned: the entity count stays at 1 and the carried total is
        // unchanged.
        run("drop");
        assertEquals(1, entities(ItemEntity.class).size());
        assertEquals(carried, carried(alice));
        // In creative mode the drop goes through, adding a second item entity and removing one
        // item.
        alice.m_143403_(GameType.CREATIVE);
        run("drop");
        assertEquals(2, entities(ItemEntity.class).size());
        assertEquals(carried - 1, carried(alice));
    }

    /**
     * Sums the stack counts across the main inventory list.
     */
    private static int carried(ServerPlayer player) {
        return player.m_150109_().f_35974_.stream().mapToInt(ItemStack::getCount).sum();
    }
}
