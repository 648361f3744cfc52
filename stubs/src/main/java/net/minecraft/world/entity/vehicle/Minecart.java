// Stand-in for Minecraft 1.20.1's Minecart: a rideable cart for one passenger, not steered.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Minecart extends Entity {
    public Minecart(EntityType<? extends Minecart> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return m_20197_().isEmpty();
    }
}
