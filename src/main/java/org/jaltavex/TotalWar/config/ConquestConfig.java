/*
 * Conquest match rules: countdown, time limit and score target, plus nested scoring, capture and
 * respawn settings.
 */
package org.jaltavex.TotalWar.config;

public class ConquestConfig {
    public int countdownSeconds = 15;
    public int timeLimitSeconds = 900;
    public int scoreToWin = 500;

    public ScoringConfig scoring = new ScoringConfig();
    public CaptureConfig capture = new CaptureConfig();
    public RespawnConfig respawn = new RespawnConfig();
}
