// Stand-in for Minecraft 1.20.1's LevelAccessor: a type only (Level implements it).
package net.minecraft.world.level;

public interface LevelAccessor {
}
