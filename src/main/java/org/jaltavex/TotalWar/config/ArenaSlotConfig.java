/*
 * One arena slot's index, X/Z offset and size, map id and generated flag.
 */
package org.jaltavex.TotalWar.config;

public class ArenaSlotConfig {
    public int index;
    public int offsetX;
    public int offsetZ;
    public int sizeX;
    public int sizeZ;
    public String mapId = "";
    public boolean generated;
}
