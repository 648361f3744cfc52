/*
 * Top-level settings grouping the hub, matchmaking, protection and reset sections, each created
 * with defaults.
 */
package org.jaltavex.TotalWar.config;

public class GlobalConfig {
    public HubConfig hub = new HubConfig();
    public MatchmakingConfig matchmaking = new MatchmakingConfig();
    public ProtectionConfig protection = new ProtectionConfig();
    public ResetConfig reset = new ResetConfig();
}
