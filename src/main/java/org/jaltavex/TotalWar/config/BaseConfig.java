/*
 * A team base: spawn point, safe and no-enemy radii, and whether it was set.
 */
package org.jaltavex.TotalWar.config;

public class BaseConfig {
    public SpawnPos baseSpawn = new SpawnPos();
    public double safeZoneRadius = 20.0D;
    public double noEnemyRadius = 30.0D;
    public boolean baseSet = false;
}
