/*
 * Holds where an instance sits in a level: its id, slot index, X/Z offset and X/Z size, all fixed
 * at construction.
 */
package org.jaltavex.TotalWar.world;

import net.minecraft.server.level.ServerLevel;

public class WorldInstance {
    public final String id;
    public final ServerLevel level;
    public final int slotIndex;
    public final int offsetX;
    public final int offsetZ;
    public final int sizeX;
    public final int sizeZ;

    public WorldInstance(String id, ServerLevel level, int slotIndex, int offsetX, int offsetZ, int sizeX, int sizeZ) {
        this.id = id;
        this.level = level;
        this.slotIndex = slotIndex;
        this.offsetX = offsetX;
        this.offsetZ = offsetZ;
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
    }
}
