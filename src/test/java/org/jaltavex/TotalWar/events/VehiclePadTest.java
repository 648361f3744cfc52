/*
 * Checks vehicle pads end to end. Pad commands write vehicle pads into maps/example_map.json, and
 * a running match spawns and tags vehicles on those pads. Placeholder pads adopt nearby vehicles,
 * and destroyed or abandoned vehicles are replaced once the pad cooldown has passed. savedMap
 * reads the file back with Gson so assertions see what was persisted, and padTag reads the
 * warcontrol_pad string from an entity's persistent data to tell which pad owns it.
 */
package org.jaltavex.TotalWar.events;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import com.google.gson.Gson;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.Minecart;
import org.jaltavex.TotalWar.config.MapConfig;
import org.jaltavex.TotalWar.config.VehiclePadConfig;
import org.junit.jupiter.api.Test;

/** Vehicle pads: add, sync, spawn, adoption, destruction, abandonment and pad clicks. */
class VehiclePadTest extends EventHarness {
    /**
     * Pad p1 for team A spawns a boat, with 5 stored as cooldownSeconds.
     */
    private static final String BOAT_PAD = "/war vehicle pad add example_map p1 A \"minecraft:boat\" 5";

    /** The running match with Alice at 210 65 210, where she adds the pad given. */
    private void padInMatch(String padCommand) {
        // ready runs first, so the pad is added while the match is already running.
        ready(false);
        run("move 210 65 210", padCommand);
    }

    /**
     * Parses the file fresh on each call, so every call reflects what is on disk at that moment.
     */
    private MapConfig savedMap() throws Exception {
        return new Gson().fromJson(Files.readString(dir.resolve("config/warcontrol/maps/example_map.json")), MapConfig.class);
    }

    private <T extends Entity> T put(T entity, double x, double z) {
        entity.m_7678_(x, 65, z, 0, 0);
        host.server().overworld().m_7967_(entity);
        return entity;
    }

    /**
     * The match records the id of the owning pad under this key.
     */
    private static String padTag(Entity entity) {
        return entity.getPersistentData().m_128461_("warcontrol_pad");
    }

    @Test
    void padAddSavesSpawnAndPlaceholderPads() throws Exception {
        // Without a stick selection the command fails with the selection message, even though the
        // map id is unknown.
        assertEquals("[Alice] chat: Select a region with the stick first.", run("/war vehicle pad add nosuchmap p7 A"));
        // Alice is not in a match, so adding pads works but sync is refused.
        String o = run("move 28 65 28", BOAT_PAD, "/war vehicle pad add example_map p2 B", "/war vehicle sync p1");
        assertTrue(o.contains("[Alice] chat: Vehicle pad p1 saved."));
        assertTrue(o.contains("[Alice] chat: Pad p2 created; use /war vehicle sync to store a vehicle."));
        assertTrue(o.contains("[Alice] chat: You must be in a match."));
        VehiclePadConfig p1 = savedMap().vehiclePads.get(0);
        VehiclePadConfig p2 = savedMap().vehiclePads.get(1);
        // The fields are joined into one string so that a single assertion covers id, team, entity
        // id, cooldown and pad position.
        assertEquals("p1 A minecraft:boat 5 12.0 12.0", p1.id + " " + p1.team + " " + p1.spawnEntityId + " " + p1.cooldownSeconds + " " + p1.pos.x + " " + p1.pos.z);
        // A pad added without an entity id is stored as placeholder with a cooldown of 300.
        assertEquals("p2 B placeholder 300", p2.id + " " + p2.team + " " + p2.spawnEntityId + " " + p2.cooldownSeconds);
    }

    @Test
    void aPadSpawnsItsVehicleAboveItsBlockAndKeepsIt() {
        padInMatch(BOAT_PAD);
        // After 20 ticks exactly one boat exists, tagged p1, centred on the pad block at 210 65
        // 210 and one block above it: 210.5, 66, 210.5.
        run("tick 20");
        assertEquals(1, entities(Boat.class).size());
        Boat boat = entities(Boat.class).get(0);
        assertArrayEquals(new double[] {210.5, 66, 210.5}, new double[] {boat.m_20185_(), boat.m_20186_(), boat.m_20189_()});
        assertEquals("p1", padTag(boat));
        // Another 60 ticks must not spawn a second boat while the first one exists.
        run("tick 60");
        assertEquals(1, entities(Boat.class).size());
    }

    @Test
    void clickingAPadBlockTellsItsTeamAndWarnsEnemies() {
        padInMatch(BOAT_PAD);
        // Alice is on team A like the pad and Bob is the enemy; a click one block away from the
        // pad produces no action-bar message.
        assertTrue(run("rightclick 210 65 210").contains("[Alice] actionbar: Vehicles spawn here automatically."));
        assertTrue(run("as Bob", "rightclick 210 65 210").contains("[Bob] actionbar: This is an enemy vehicle pad."));
        assertFalse(run("rightclick 210 65 211").contains("actionbar"));
    }

    @Test
    void aPlaceholderPadAdoptsANearbyVehicleAndSyncStoresIt() throws Exception {
        padInMatch("/war vehicle pad add example_map p2 B");
        // Sync fails while no vehicle is near the pad, and fails for an unknown pad id.
        String o = run("/war vehicle sync p2", "/war vehicle sync zz");
        assertTrue(o.contains("[Alice] chat: No vehicle near this pad."));
        assertTrue(o.contains("[Alice] chat: Pad not found: zz"));
        ServerLevel level = host.server().overworld();
        // A minecart is placed 8 blocks east of the pad; within 40 ticks the placeholder pad tags
        // it as its own.
        Minecart cart = put(EntityType.MINECART.m_20615_(level), 218, 210);
        run("tick 40");
        assertEquals("p2", padTag(cart));
        // Syncing now stores the adopted cart's type and its NBT in the saved map.
        assertTrue(run("/war vehicle sync p2").contains("[Alice] chat: Vehicle synced: minecraft:minecart"));
        VehiclePadConfig pad = savedMap().vehiclePads.get(0);
        assertEquals("minecraft:minecart", pad.spawnEntityId);
        assertTrue(pad.nbtData.contains("minecraft:minecart"));
    }

    private long livingHorses() {
        return entities(Horse.class).stream().filter(Horse::m_6084_).count();
    }

    @Test
    void aDestroyedVehicleScoresItsKillerAndRestartsThePadCooldown() {
        // A horse pad with a 5-second (100-tick) cooldown.
        padInMatch("/war vehicle pad add example_map p1 B \"minecraft:horse\" 5");
        assertTrue(run("tick 20", "/war vehicle sync p1").contains("[Alice] chat: Vehicle synced: minecraft:horse"));
        // There is nothing at 220 65 220, so the harness reports no target.
        assertEquals("nothing living to attack there", run("attack 220 65 220 20"));
        // 19 damage leaves the horse alive and uncredited; the final point kills it and credits
        // one destroyed vehicle and 20 score.
        run("attack 210.5 66 210.5 19");
        assertEquals(0, data("Alice").vehiclesDestroyed);
        run("attack 210.5 66 210.5 1");
        assertEquals(1, data("Alice").vehiclesDestroyed);
        assertEquals(20, data("Alice").score);
        // 60 ticks are still within the 100-tick cooldown, so no horse yet; by 120 ticks one has
        // respawned.
        run("tick 60");
        assertEquals(0, livingHorses());
        run("tick 60");
        assertEquals(1, livingHorses());
        // With Bob gone the match ends, and after 150 ticks Alice's screen shows the vehicle
        // award.
        assertTrue(run("as Bob", "/war leave", "as Alice", "tick 150", "show").contains("Vehicle Master"));
    }

    @Test
    void aUsedVehicleLeftEmptyForFiveMinutesIsDiscardedAndReplacedAfterTheCooldown() {
        padInMatch(BOAT_PAD);
        run("tick 20");
        Boat boat = entities(Boat.class).get(0);
        // The brief ride marks the boat as used before Alice leaves it empty.
        player("Alice").startRiding(boat);
        run("tick 20");
        player("Alice").stopRiding();
        // 5980 ticks after the dismount is just under five minutes (6000 ticks), so the boat is
        // still there; 80 ticks later it has been discarded.
        run("tick 5980");
        assertFalse(boat.m_213877_());
        run("tick 80");
        assertTrue(boat.m_213877_());
        assertTrue(entities(Boat.class).isEmpty());
        // The next 120 ticks pass the 100-tick cooldown, and a new boat spawns.
        run("tick 120");
        assertEquals(1, entities(Boat.class).size());
    }
}
