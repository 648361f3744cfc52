/*
 * Immutable tab-list row holding a player's name, team code and kill and death counts, exposed
 * only through getters.
 */
package org.jaltavex.TotalWar.net.data;

public class TabPlayerStat {
    private final String name;
    private final String teamCode;
    private final int kills;
    private final int deaths;

    /**
     * A null name or team code becomes an empty string, so the getters never return null.
     */
    public TabPlayerStat(String name, String teamCode, int kills, int deaths) {
        this.name = name == null ? "" : name;
        this.teamCode = teamCode == null ? "" : teamCode;
        this.kills = kills;
        this.deaths = deaths;
    }

    public String getName() {
        return name;
    }

    public String getTeamCode() {
        return teamCode;
    }

    public int getKills() {
        return kills;
    }

    public int getDeaths() {
        return deaths;
    }
}
