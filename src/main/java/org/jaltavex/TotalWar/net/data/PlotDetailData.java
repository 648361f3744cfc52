/*
 * Immutable bundle of one plot slot's details: its summary, a box given by min and max corners as
 * six ints, two optional bases, the capture points and an optional 128 × 128 colour grid. The
 * constructor stores every argument as given, so the points list and colour array are the caller's
 * own objects, shared rather than copied.
 */
package org.jaltavex.TotalWar.net.data;

import java.util.List;

public final class PlotDetailData {
    public final PlotSlotSummary slot;
    public final int minX;
    public final int minY;
    public final int minZ;
    public final int maxX;
    public final int maxY;
    public final int maxZ;
    /**
     * May be null. Base and point coordinates are map-local.
     */
    public final PlotBaseData baseA;
    public final PlotBaseData baseB;
    public final List<PlotPointData> points;
    /**
     * Null, or 128 × 128 ARGB colours indexed y * 128 + x.
     */
    public final int[] mapColors;

    public PlotDetailData(PlotSlotSummary slot, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
            PlotBaseData baseA, PlotBaseData baseB, List<PlotPointData> points, int[] mapColors) {
        this.slot = slot;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        this.baseA = baseA;
        this.baseB = baseB;
        this.points = points;
        this.mapColors = mapColors;
    }
}
