/*
 * Base settings for teams A and B.
 */
package org.jaltavex.TotalWar.config;

public class TeamsConfig {
    public BaseConfig A = new BaseConfig();
    public BaseConfig B = new BaseConfig();
}
