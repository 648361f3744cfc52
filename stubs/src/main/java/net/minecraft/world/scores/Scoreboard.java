// Stand-in for Minecraft 1.20.1's Scoreboard: teams by name and each entry's team.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByEntry = new HashMap<>();

    /** getPlayerTeam(name): null when there is no such team */
    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    /** addPlayerTeam: fails when the name is taken */
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    /** removePlayerTeam: its members are left without a team */
    public void m_83475_(PlayerTeam team) {
        teams.remove(team.getName());
        for (String entry : team.members()) {
            teamsByEntry.remove(entry);
        }
        team.members().clear();
    }

    /** removePlayerFromTeam(entry): false when the entry had no team */
    public boolean m_83495_(String entry) {
        PlayerTeam team = m_83500_(entry);
        if (team == null) {
            return false;
        }
        m_6519_(entry, team);
        return true;
    }

    /** getPlayersTeam */
    public PlayerTeam m_83500_(String entry) {
        return teamsByEntry.get(entry);
    }

    /** removePlayerFromTeam(entry, team): fails when the entry is not on that team */
    public void m_6519_(String entry, PlayerTeam team) {
        if (m_83500_(entry) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByEntry.remove(entry);
        team.members().remove(entry);
    }

    /** addPlayerToTeam: leaves the old team first */
    public boolean m_6546_(String entry, PlayerTeam team) {
        if (m_83500_(entry) != null) {
            m_83495_(entry);
        }
        teamsByEntry.put(entry, team);
        team.members().add(entry);
        return true;
    }
}
