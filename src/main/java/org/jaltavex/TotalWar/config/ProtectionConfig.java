/*
 * Base safe-zone and no-enemy radii and the spawn protection length.
 */
package org.jaltavex.TotalWar.config;

public class ProtectionConfig {
    public double baseSafeZoneRadius = 20.0;
    public double baseNoEnemyRadius = 30.0;
    public int spawnProtectionSeconds = 4;
}
