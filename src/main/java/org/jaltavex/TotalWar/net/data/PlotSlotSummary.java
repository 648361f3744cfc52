/*
 * Immutable description of one plot slot: its index, the map it holds and its display name,
 * footprint size and offset on the X and Z axes, and two status flags.
 */
package org.jaltavex.TotalWar.net.data;

public final class PlotSlotSummary {
    public final int index;
    public final String mapId;
    public final String displayName;
    public final int sizeX;
    public final int sizeZ;
    public final int offsetX;
    public final int offsetZ;
    /**
     * The constructor takes the generated and active flags separately and accepts any combination.
     */
    public final boolean generated;
    public final boolean active;

    public PlotSlotSummary(int index, String mapId, String displayName,
                           int sizeX, int sizeZ, int offsetX, int offsetZ,
                           boolean generated, boolean active) {
        this.index = index;
        this.mapId = mapId;
        this.displayName = displayName;
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
        this.offsetX = offsetX;
        this.offsetZ = offsetZ;
        this.generated = generated;
        this.active = active;
    }
}
