/*
 * Names the six match phases, and WarText maps each one to a translation key.
 */
package org.jaltavex.TotalWar.match;

public enum MatchState {
    WAITING,
    COUNTDOWN,
    RUNNING,
    ENDING,
    RESETTING,
    CLOSED
}
