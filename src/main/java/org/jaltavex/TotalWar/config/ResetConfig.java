/*
 * Arena reset settings: mode string, instance folder, arena dimension and region, slot count, size
 * and spacing, chunk handling flags and rate, boundary warning time, and the per-slot
 * ArenaSlotConfig list, empty by default.
 */
package org.jaltavex.TotalWar.config;

import java.util.ArrayList;
import java.util.List;

public class ResetConfig {
    public String mode = "ARENA_SLOTS";
    public String instancesRootFolder = "warcontrol_instances";
    public String arenaDimension = "minecraft:overworld";
    public RegionBoxConfig arenaRegion = new RegionBoxConfig();
    public int slotCount = 4;
    public int regionSize = 256;
    public int slotSpacing = 6000;
    public int boundaryWarnSeconds = 1;
    public boolean forceUnloadChunks = true;
    public boolean enforceAllVehiclesInsideSlot = true;
    public int applyChunksPerTick = 1;
    public List<ArenaSlotConfig> arenaSlots = new ArrayList<>();
}
