/*
 * Hub location: a dimension id, overworld by default, and a spawn point.
 */
package org.jaltavex.TotalWar.config;

public class HubConfig {
    public String dimension = "minecraft:overworld";
    public SpawnPos spawnPos = new SpawnPos();
}
