// Stand-in for Minecraft 1.20.1's Heightmap: only its kinds (Level computes the heights).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    private Heightmap() {
    }

    public static enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES,
        OCEAN_FLOOR
    }
}
