/*
 * Immutable description of a playable scenario: name, description and image reference, the map
 * name, names for both teams, the number of points, and default match settings.
 */
package org.jaltavex.TotalWar.net.data;

public class ScenarioSummary {
    public final String id;
    public final String name;
    public final String description;
    public final String image;
    public final String mapName;
    public final String teamAName;
    public final String teamBName;
    public final int pointCount;
    /**
     * The defaults are a time limit in minutes, the score needed to win and a player cap, stored
     * as given without validation.
     */
    public final int defaultTimeMinutes;
    public final int defaultScoreToWin;
    public final int defaultMaxPlayers;

    public ScenarioSummary(String id, String name, String description, String image, String mapName, String teamAName, String teamBName, int pointCount, int defaultTimeMinutes, int defaultScoreToWin, int defaultMaxPlayers) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
        this.mapName = mapName;
        this.teamAName = teamAName;
        this.teamBName = teamBName;
        this.pointCount = pointCount;
        this.defaultTimeMinutes = defaultTimeMinutes;
        this.defaultScoreToWin = defaultScoreToWin;
        this.defaultMaxPlayers = defaultMaxPlayers;
    }
}
