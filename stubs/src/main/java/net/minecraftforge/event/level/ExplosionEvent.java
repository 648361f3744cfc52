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

    public ExplosionEvent(Level level, Vec3 position, float radius) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** After the affected blocks are known; the blocks still listed afterwards are destroyed. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;

        public Detonate(Level level, double x, double y, double z, float radius, List<BlockPos> affectedBlocks, List<Entity> affectedEntities) {
            super(level, new Vec3(x, y, z), radius);
            this.affectedBlocks = affectedBlocks;
        }

        public List<BlockPos> getAffectedBlocks() {
            return affectedBlocks;
        }
    }
}
