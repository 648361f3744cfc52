/*
 * A spawn location with position and facing; y is 80 by default.
 */
package org.jaltavex.TotalWar.config;

public class SpawnPos {
    public double x = 0.0;
    public double y = 80.0;
    public double z = 0.0;
    public float yaw = 0.0f;
    public float pitch = 0.0f;
}
