/*
 * A playable scenario: texts and image, the map id it uses, two team display names, a shared class
 * id list plus per-team lists, a list of point ids, and a default score, time limit and player
 * cap.
 */
package org.jaltavex.TotalWar.config;

import java.util.ArrayList;
import java.util.List;

public class ScenarioConfig {
    public String id = "";
    public String displayName = "";
    public String description = "";
    public String image = "";

    public String mapId = "";
    public String teamAName = "Команда красных";
    public String teamBName = "Команда синих";

    public List<String> classIds = new ArrayList<>();
    public List<String> classIdsTeamA = new ArrayList<>();
    public List<String> classIdsTeamB = new ArrayList<>();

    public List<String> pointIds = new ArrayList<>();

    public int defaultScoreToWin = 1000;
    public int defaultTimeLimitSeconds = 2400;
    public int defaultMaxPlayers = 24;
}
