/*
 * Kit groups for primary, secondary, general items and armor, each a tag that starts null plus an
 * item list; curiosItems maps string keys to string lists, the shape
 * SuperbWarfareCompat.applyCurioItems takes.
 */
package org.jaltavex.TotalWar.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KitConfig {
    public String primaryTag;
    public List<String> primaryItems = new ArrayList<>();
    public String secondaryTag;
    public List<String> secondaryItems = new ArrayList<>();
    public String itemsTag;
    public List<String> items = new ArrayList<>();
    public String armorTag;
    public List<String> armorItems = new ArrayList<>();
    public Map<String, List<String>> curiosItems = new HashMap<>();
}
