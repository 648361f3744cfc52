/*
 * Immutable pair of a map id and its display name.
 */
package org.jaltavex.TotalWar.net.data;

public final class MapSummary {
    public final String id;
    public final String name;

    public MapSummary(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
