/*
 * A vehicle pad: team, position, category and cooldown, plus spawn entity id, tag and NBT strings
 * that start null.
 */
package org.jaltavex.TotalWar.config;

public class VehiclePadConfig {
    public String id = "";
    public String team = "A";
    public VecPos pos = new VecPos();
    public String category = "light";
    public String spawnEntityId;
    public String spawnEntityTag;
    public int cooldownSeconds = 60;
    public String nbtData;
}
