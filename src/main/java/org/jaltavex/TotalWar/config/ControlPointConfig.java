/*
 * Control point id, name, center, radius (default 8) and owned-spawn settings; spawnPosIfOwned
 * starts null.
 */
package org.jaltavex.TotalWar.config;

public class ControlPointConfig {
    public String id = "";
    public String name = "";

    public VecPos pos = new VecPos();
    public double radius = 8.0;

    public boolean allowSpawnIfOwned = false;
    public SpawnPos spawnPosIfOwned;
}
