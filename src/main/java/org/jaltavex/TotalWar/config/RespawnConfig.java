/*
 * Respawn delay, and whether class changes and spawns on captured points are allowed.
 */
package org.jaltavex.TotalWar.config;

public class RespawnConfig {
    public int delaySeconds = 5;
    public boolean allowClassChangeOnRespawn = true;
    public boolean allowSpawnOnCapturedPoints = true;
}
