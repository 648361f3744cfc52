/*
 * Score rates: a base rate and a rate per owned point.
 */
package org.jaltavex.TotalWar.config;

public class ScoringConfig {
    public int baseRatePerSecond = 0;
    public int perOwnedPointRatePerSecond = 1;
}
