/*
 * Immutable per-class row carrying the class text, a team limit, how many currently hold the
 * class, and its cost.
 */
package org.jaltavex.TotalWar.net.data;

public final class ClassSummary {
    public final String id;
    public final String name;
    public final String description;
    public final int limitPerTeam;
    public final int currentCount;
    public final int cost;

    public ClassSummary(String id, String name, String description, int limitPerTeam, int currentCount, int cost) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.limitPerTeam = limitPerTeam;
        this.currentCount = currentCount;
        this.cost = cost;
    }

    /**
     * A negative limit means unlimited; with limit 2 and count 2 the class is full.
     */
    public boolean isFull() {
        return limitPerTeam >= 0 && currentCount >= limitPerTeam;
    }
}
