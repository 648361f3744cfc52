package org.jaltavex.TotalWar.util;

/**
 * The per-tick hook MatchManager calls first in each server tick, before the matches tick. No
 * code schedules work on it yet, so a tick has nothing to run.
 */
public final class TickScheduler {
    public TickScheduler() {
    }

    public void tick() {
    }
}
