/*
 * A map definition: template world folder and region box, a mode id defaulting to "conquest", both
 * team bases, and lists of control points, vehicle pads and regions, all empty initially.
 */
package org.jaltavex.TotalWar.config;

import java.util.ArrayList;
import java.util.List;

public class MapConfig {
    public String id = "";
    public String displayName = "";

    public String templateWorldFolder = "";
    public RegionBoxConfig templateRegion = new RegionBoxConfig();

    public String modeId = "conquest";
    public TeamsConfig teams = new TeamsConfig();

    public List<ControlPointConfig> points = new ArrayList<>();
    public List<VehiclePadConfig> vehiclePads = new ArrayList<>();
    public List<RegionConfig> regions = new ArrayList<>();
}
