/*
 * A region's id and type strings, both empty by default.
 */
package org.jaltavex.TotalWar.config;

public class RegionConfig {
    public String id = "";
    public String type = "";
}
