// Stand-in for Minecraft 1.20.1's FireworkRocketEntity: flies for its flight time, then bursts (is removed).
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    private ItemStack item = ItemStack.f_41583_;
    private int life;
    private int lifetime = 16;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        this.item = stack.m_41777_();
        int flight = 1;
        if (stack.getTag() != null && stack.getTag().m_128441_("Fireworks")) {
            flight += stack.getTag().m_128469_("Fireworks").getByte("Flight");
        }
        // Vanilla adds random.nextInt(6) + random.nextInt(7) rather than a fixed 6, so flight 1
        // lasts 10 to 22 ticks, not always 16.
        this.lifetime = 10 * flight + 6;
    }

    public ItemStack getItem() {
        return item;
    }

    @Override
    public void tick() {
        super.tick();
        if (++life > lifetime) {
            // Vanilla explodes first here, damaging nearby entities.
            m_146870_();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128405_("Life", life);
        tag.m_128405_("LifeTime", lifetime);
        if (!item.m_41619_()) {
            tag.m_128365_("FireworksItem", item.m_41739_(new CompoundTag()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128441_("Life")) {
            life = tag.m_128451_("Life");
        }
        if (tag.m_128441_("LifeTime")) {
            lifetime = tag.m_128451_("LifeTime");
        }
        if (tag.m_128441_("FireworksItem")) {
            item = ItemStack.m_41712_(tag.m_128469_("FireworksItem"));
        }
    }
}
