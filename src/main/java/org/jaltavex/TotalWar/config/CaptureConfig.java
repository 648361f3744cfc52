/*
 * Capture tuning values; by default equal strength freezes progress and there is no neutral
 * backslide.
 */
package org.jaltavex.TotalWar.config;

public class CaptureConfig {
    public int tickIntervalTicks = 10;
    public double progressPerSecondPerAdvantage = 10.0D;
    public boolean freezeOnEqual = true;
    public double neutralBackslidePerSecond = 0.0D;
}
