/*
 * Immutable base position with facing angles; the set flag tells whether a base has been chosen at
 * all, apart from the coordinates.
 */
package org.jaltavex.TotalWar.net.data;

public final class PlotBaseData {
    public final boolean set;
    public final double x;
    public final double y;
    public final double z;
    public final float yaw;
    public final float pitch;

    public PlotBaseData(boolean set, double x, double y, double z, float yaw, float pitch) {
        this.set = set;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
