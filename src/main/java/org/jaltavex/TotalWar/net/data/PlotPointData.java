/*
 * Immutable description of one capture point within plot details: id, name, a map-local centre x,
 * y, z and a radius, all fixed by the constructor.
 */
package org.jaltavex.TotalWar.net.data;

public final class PlotPointData {
    public final String id;
    public final String name;
    /**
     * Map-local coordinates: offsets from the template region's min corner.
     */
    public final double x;
    public final double y;
    public final double z;
    public final double radius;

    public PlotPointData(String id, String name, double x, double y, double z, double radius) {
        this.id = id;
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }
}
