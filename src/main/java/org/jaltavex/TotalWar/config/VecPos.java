/*
 * A double-precision position, zero by default.
 */
package org.jaltavex.TotalWar.config;

public class VecPos {
    public double x = 0.0;
    public double y = 0.0;
    public double z = 0.0;
}
