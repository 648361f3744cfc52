/*
 * Defines the two playable sides and a neutral one, each pairing a short code with a chat colour
 * used to build a coloured display component.
 */
package org.jaltavex.TotalWar.match;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public enum Team {
    A("A", ChatFormatting.RED),
    B("B", ChatFormatting.BLUE),
    NEUTRAL("N", ChatFormatting.GRAY);

    private final String shortName;
    private final ChatFormatting color;

    Team(String shortName, ChatFormatting color) {
        this.shortName = shortName;
        this.color = color;
    }

    public String getShortName() {
        return shortName;
    }

    public Component getDisplayName() {
        return Component.m_237113_(shortName).m_130940_(color);
    }

    public ChatFormatting getColor() {
        return color;
    }

    /**
     * Parsing ignores case, so "a" gives A; null or any other text, including "N", falls back to
     * NEUTRAL.
     */
    public static Team fromString(String value) {
        if (value == null) return NEUTRAL;
        if (value.equalsIgnoreCase("A")) return A;
        if (value.equalsIgnoreCase("B")) return B;
        return NEUTRAL;
    }
}
