/*
 * Collects the end-of-match result: a victory flag, the winning team's name, one stat row per
 * player and a list of MVP awards. The outer class has public mutable fields and no constructor,
 * so callers fill each field after creating it.
 */
package org.jaltavex.TotalWar.net.data;

import java.util.List;
import java.util.UUID;

public class MatchEndReport {
    public boolean isVictory;
    public String winnerTeamName;
    public List<PlayerStat> allPlayers;
    public List<MvpAward> mvps;

    /**
     * One player's final tallies; the team is held as a string rather than the Team enum.
     */
    public static class PlayerStat {
        public UUID uuid;
        public String name;
        public String team;
        public int kills;
        public int deaths;
        public int score;
        public int vehiclesDestroyed;

        public PlayerStat(UUID uuid, String name, String team, int kills, int deaths, int score, int vehiclesDestroyed) {
            this.uuid = uuid;
            this.name = name;
            this.team = team;
            this.kills = kills;
            this.deaths = deaths;
            this.score = score;
            this.vehiclesDestroyed = vehiclesDestroyed;
        }
    }

    /**
     * Ties a player to one award category and a value already formatted as text, so no raw number
     * travels with it.
     */
    public static class MvpAward {
        public UUID uuid;
        public String playerName;
        public MvpType type;
        public String displayValue;

        public MvpAward(UUID uuid, String name, MvpType type, String value) {
            this.uuid = uuid;
            this.playerName = name;
            this.type = type;
            this.displayValue = value;
        }
    }

    public enum MvpType {
        MOST_KILLS,
        MOST_DEATHS,
        MOST_DAMAGE,
        MOST_HEAL,
        MOST_SCORE,
        VEHICLE_MASTER
    }
}
