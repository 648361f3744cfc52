/*
 * A player class: id and texts, a per-team limit defaulting to -1, a cost, a starting kit and
 * named numeric perks.
 */
package org.jaltavex.TotalWar.config;

import java.util.HashMap;
import java.util.Map;

public class ClassDefinition {
    public String id = "";
    public String displayName = "";
    public String description = "";
    public int limitPerTeam = -1;
    public int cost = 0;

    public KitConfig kit = new KitConfig();
    public Map<String, Double> perks = new HashMap<>();
}
