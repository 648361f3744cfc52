// Stand-in for Minecraft 1.20.1's GameType: a player's game mode.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
