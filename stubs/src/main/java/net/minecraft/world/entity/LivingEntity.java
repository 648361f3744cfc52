// Stand-in for Minecraft 1.20.1's LivingEntity: health, effects, hurt/heal/death with their Forge events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    /** getMaxHealth */
    public float m_21233_() {
        return 20.0f;
    }

    public float getHealth() {
        return health;
    }

    /** setHealth, kept within 0..max */
    public void m_21153_(float health) {
        this.health = Math.max(0.0f, Math.min(health, m_21233_()));
    }

    /** True once die() has run (until a respawn revives the player). */
    public boolean isDead() {
        return dead;
    }

    /** Back to life at full health (used by respawn). */
    public void revive() {
        dead = false;
        m_21153_(m_21233_());
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0f;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return ItemStack.f_41583_;
    }

    // ---- effects ----

    /** getEffect */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    /** addEffect: replaces the current one when the new one is stronger, or as strong and longer */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && effect.m_19557_() > old.m_19557_()) {
            effects.put(effect.getEffect(), effect);
            return true;
        }
        return false;
    }

    /** removeAllEffects */
    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    /** Applies each active effect for one tick and drops the ones that ran out. */
    protected void tickEffects() {
        Iterator<MobEffectInstance> it = effects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance effect = it.next();
            applyEffectTick(effect);
            if (!effect.tick()) {
                it.remove();
            }
        }
    }

    protected void applyEffectTick(MobEffectInstance effect) {
    }

    @Override
    public void tick() {
        super.tick();
        if (!dead) {
            tickEffects();
        }
    }

    // ---- damage, healing, death ----

    /**
     * Damage: LivingHurtEvent first; unless cancelled the (possibly changed) amount comes off the
     * health, and at 0 the entity dies. False when nothing was taken.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (dead || m_213877_() || health <= 0.0f) {
            return false;
        }
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0.0f) {
            return false;
        }
        m_21153_(health - event.getAmount());
        if (health <= 0.0f) {
            die(source);
        }
        return true;
    }

    /** heal: LivingHealEvent first; unless cancelled the (possibly changed) amount is added to a living entity */
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0.0f) {
            return;
        }
        if (health > 0.0f) {
            m_21153_(health + event.getAmount());
        }
    }

    /**
     * Death: LivingDeathEvent (a cancelled one keeps the entity alive), then the drops are made,
     * LivingDropsEvent is posted and, unless it is cancelled, the drops are added to the level.
     */
    public void die(DamageSource source) {
        if (dead || m_213877_()) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        dead = true;
        health = 0.0f;
        stopRiding();
        List<ItemEntity> drops = new ArrayList<>();
        dropAllDeathLoot(source, drops);
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops))) {
            for (ItemEntity drop : drops) {
                m_9236_().m_7967_(drop);
            }
        }
    }

    /** Puts what the entity drops on death into the list (nothing by default). */
    protected void dropAllDeathLoot(DamageSource source, List<ItemEntity> drops) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            m_21153_(tag.getFloat("Health"));
        }
    }
}
