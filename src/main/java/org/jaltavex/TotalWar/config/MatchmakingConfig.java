/*
 * Matchmaking limits and start-countdown tuning: player thresholds, base, per-player reduction and
 * minimum countdown values, allowed team size difference, and a join-in-progress flag.
 */
package org.jaltavex.TotalWar.config;

public class MatchmakingConfig {
    public int defaultMaxPlayers = 24;
    public int minPlayers = 2;
    public int startCountdownMinPlayers = 2;
    public int startCountdownTwoPlayerSeconds = 10;
    public int startCountdownThresholdPlayers = 4;
    public int startCountdownBaseSeconds = 255;
    public int startCountdownReducePerPlayerSeconds = 5;
    public int startCountdownMinSeconds = 10;
    public int maxTeamDiff = 2;
    public boolean allowJoinInProgress = true;
}
