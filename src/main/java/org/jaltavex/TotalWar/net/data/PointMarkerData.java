/*
 * Immutable snapshot of one control point for client markers: id, name, centre coordinates,
 * radius, owning team, progress and a spawn cooldown in seconds.
 */
package org.jaltavex.TotalWar.net.data;

import org.jaltavex.TotalWar.match.Team;

public final class PointMarkerData {
    public final String id;
    public final String name;
    public final double x;
    public final double y;
    public final double z;
    public final double radius;
    public final Team owner;
    /**
     * Progress is stored exactly as passed, with no clamping, so its range is whatever the sender
     * supplies.
     */
    public final double progress;
    public final int spawnCooldownSeconds;

    public PointMarkerData(String id, String name, double x, double y, double z, double radius, Team owner, double progress, int spawnCooldownSeconds) {
        this.id = id;
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.owner = owner;
        this.progress = progress;
        this.spawnCooldownSeconds = spawnCooldownSeconds;
    }
}
