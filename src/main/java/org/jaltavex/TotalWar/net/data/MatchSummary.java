/*
 * Immutable row for one match, as the lobby lists it: id, name, a state key, the current player
 * count against the player cap, and whether a join is allowed. The constructor stores each value
 * once.
 */
package org.jaltavex.TotalWar.net.data;

public final class MatchSummary {
    public final String id;
    public final String name;
    /**
     * A translation key from WarText.formatMatchState, not display text.
     */
    public final String state;
    public final int playerCount;
    public final int maxPlayers;
    public final boolean canJoin;

    public MatchSummary(String id, String name, String state, int playerCount, int maxPlayers, boolean canJoin) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.playerCount = playerCount;
        this.maxPlayers = maxPlayers;
        this.canJoin = canJoin;
    }
}
