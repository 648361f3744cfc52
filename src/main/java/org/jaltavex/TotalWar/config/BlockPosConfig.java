/*
 * Integer block coordinates, all zero by default.
 */
package org.jaltavex.TotalWar.config;

public class BlockPosConfig {
    public int x = 0;
    public int y = 0;
    public int z = 0;
}
