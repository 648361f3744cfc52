// Stand-in for Minecraft 1.20.1's Boat: a vehicle for two, steered by its first living passenger.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return m_20197_().size() < 2;
    }

    @Override
    public LivingEntity m_6688_() {
        return !m_20197_().isEmpty() && m_20197_().get(0) instanceof LivingEntity living ? living : null;
    }
}
