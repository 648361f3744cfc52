// Stand-in for Forge's ExplosionEvent: an explosion in a level.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    private final Level level;
    private final Vec3 position;
    private final float radius;

    public ExplosionEvent(Level level, Vec3 position, float radius) {
        this.level = level;
        this.position = position;
        this.radius = radius;
    }

    public Level getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getRadius() {
        return radius;
    }

    /** After the affected blocks are known; the blocks still listed afterwards are destroyed. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;
        private final List<Entity> affectedEntities;

        public Detonate(Level level, double x, double y, double z, float radius, List<BlockPos> affectedBlocks, List<Entity> affectedEntities) {
            super(level, new Vec3(x, y, z), radius);
            this.affectedBlocks = affectedBlocks;
            this.affectedEntities = affectedEntities;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }

        public List<Entity> getAffectedEntities() {
            return affectedEntities;
        }
    }
}
