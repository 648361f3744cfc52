// Stand-in for Minecraft 1.20.1's PlayerTeam: a named scoreboard team with its settings and members.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Setters only store the value; Minecraft's PlayerTeam also tells its scoreboard of each change.
 */
public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    /** Null until set. */
    private ChatFormatting color;
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;
    private Team.Visibility nameTagVisibility = Team.Visibility.ALWAYS;
    private Team.CollisionRule collisionRule = Team.CollisionRule.ALWAYS;

    public PlayerTeam(String name) {
        this.name = name;
        this.displayName = Component.m_237113_(name);
    }

    @Override
    public String getName() {
        return name;
    }

    Set<String> members() {
        return players;
    }

    /** setColor */
    public void m_83351_(ChatFormatting color) {
        this.color = color;
    }

    /**
     * Gives null for a team whose colour was never set; Minecraft's PlayerTeam gives
     * ChatFormatting.RESET.
     */
    public ChatFormatting getColor() {
        return color;
    }

    /** setDisplayName */
    public void m_83353_(Component name) {
        // Accepts null; Minecraft's PlayerTeam rejects it.
        this.displayName = name;
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** setAllowFriendlyFire */
    public void m_83355_(boolean allow) {
        this.allowFriendlyFire = allow;
    }

    public boolean isAllowFriendlyFire() {
        return allowFriendlyFire;
    }

    /** setSeeFriendlyInvisibles */
    public void m_83362_(boolean see) {
        this.seeFriendlyInvisibles = see;
    }

    public boolean canSeeFriendlyInvisibles() {
        return seeFriendlyInvisibles;
    }

    /** setCollisionRule */
    public void m_83344_(Team.CollisionRule rule) {
        this.collisionRule = rule;
    }

    public Team.CollisionRule getCollisionRule() {
        return collisionRule;
    }

    /** setNameTagVisibility */
    public void m_83346_(Team.Visibility visibility) {
        this.nameTagVisibility = visibility;
    }

    public Team.Visibility getNameTagVisibility() {
        return nameTagVisibility;
    }
}
