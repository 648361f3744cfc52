/*
 * One magazine entry: numeric id, texts, item string and a cost of 1 by default.
 */
package org.jaltavex.TotalWar.config;

public class MagazineEntryConfig {
    public int id = 0;
    public String name = "";
    public String description = "";
    public String item = "";
    public int cost = 1;
}
