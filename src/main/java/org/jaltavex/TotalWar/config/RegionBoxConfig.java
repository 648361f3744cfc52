/*
 * A box given by min and max block corners, both zero by default.
 */
package org.jaltavex.TotalWar.config;

public class RegionBoxConfig {
    public BlockPosConfig min = new BlockPosConfig();
    public BlockPosConfig max = new BlockPosConfig();
}
