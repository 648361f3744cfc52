// Stand-in for Minecraft 1.20.1's HitResult: where a ray cast ended.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** getType */
    public abstract HitResult.Type m_6662_();

    /** getLocation */
    public Vec3 m_82450_() {
        return location;
    }

    public static enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
