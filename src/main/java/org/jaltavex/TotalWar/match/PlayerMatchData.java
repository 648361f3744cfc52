/*
 * Per-player match record keyed by UUID, with public mutable fields; each record starts neutral,
 * with an empty class id and every counter at zero.
 */
package org.jaltavex.TotalWar.match;

import java.util.UUID;

public class PlayerMatchData {
    public final UUID playerId;
    public Team team = Team.NEUTRAL;
    public String classId = "";
    public boolean awaitingRespawn = false;
    public long spawnProtectionUntil = 0L;
    public int kills = 0;
    public int deaths = 0;
    public int score = 0;
    public int killCoins = 0;
    public int vehiclesDestroyed = 0;
    public float damageDealt = 0f;
    public float healingDone = 0f;

    public PlayerMatchData(UUID playerId) {
        this.playerId = playerId;
    }
}
