// Stand-in for Minecraft 1.20.1's Horse: a living mount for one rider, steered by that rider.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Horse extends LivingEntity {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return m_20197_().isEmpty();
    }

    @Override
    public LivingEntity m_6688_() {
        return !m_20197_().isEmpty() && m_20197_().get(0) instanceof LivingEntity living ? living : null;
    }
}
