// Stand-in for Minecraft 1.20.1's scoreboard Team: the rule enums a team carries.
package net.minecraft.world.scores;

public abstract class Team {
    public abstract String getName();

    public static enum Visibility {
        ALWAYS,
        NEVER,
        HIDE_FOR_OTHER_TEAMS,
        HIDE_FOR_OWN_TEAM
    }

    public static enum CollisionRule {
        ALWAYS,
        NEVER,
        PUSH_OTHER_TEAMS,
        PUSH_OWN_TEAM
    }
}
