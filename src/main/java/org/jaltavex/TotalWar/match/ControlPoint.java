/*
 * Holds the mutable capture state of one control point: a fixed config, plus an owner and a
 * progress value that callers read and overwrite through plain setters with no range checks.
 */
package org.jaltavex.TotalWar.match;

import org.jaltavex.TotalWar.config.ControlPointConfig;

public class ControlPoint {
    private final ControlPointConfig config;
    /**
     * A new point starts neutral with zero progress.
     */
    private Team owner = Team.NEUTRAL;
    private double progress = 0;

    public ControlPoint(ControlPointConfig config) {
        this.config = config;
    }

    public ControlPointConfig getConfig() {
        return config;
    }

    public Team getOwner() {
        return owner;
    }

    public void setOwner(Team owner) {
        this.owner = owner;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }
}
