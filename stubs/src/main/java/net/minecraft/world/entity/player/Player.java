// Stand-in for Minecraft 1.20.1's Player: profile, inventory, menus, food, item tossing and death drops.
package net.minecraft.world.entity.player;

import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu: the open menu (the inventory menu when none is open) */
    public AbstractContainerMenu f_36096_;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
        this.f_36095_ = new InventoryMenu(inventory, this);
        this.f_36096_ = f_36095_;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    /** getFoodData */
    public FoodData m_36324_() {
        return foodData;
    }

    /** isCreative */
    public abstract boolean m_7500_();

    /** isSpectator */
    @Override
    public abstract boolean m_5833_();

    /** displayClientMessage: shown only by a client or server player */
    public void m_5661_(Component message, boolean actionBar) {
    }

    @Override
    public ItemStack m_21205_() {
        return inventory.getSelected();
    }

    /** Puts the stack in the selected hotbar slot. */
    public void setMainHandItem(ItemStack stack) {
        inventory.f_35974_.set(inventory.selected, stack);
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(profile.getName());
    }

    @Override
    public String m_6302_() {
        return profile.getName();
    }

    /**
     * drop(ItemStack, boolean): the stack leaves as an ItemEntity at eye height; ItemTossEvent is
     * posted and, unless it is cancelled, the entity is added to the level. Null when cancelled.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + getEyeHeight() - 0.3, m_20189_(), stack);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(entity, this))) {
            return null;
        }
        m_9236_().m_7967_(entity);
        return entity;
    }

    /** Creative and spectator players take no damage. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (m_7500_() || m_5833_()) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /** The whole inventory becomes item drops at the player's feet and the inventory is emptied. */
    @Override
    protected void dropAllDeathLoot(DamageSource source, List<ItemEntity> drops) {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.m_41619_()) {
                drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack));
            }
        }
        inventory.m_6211_();
    }

    /** Saturation feeds the player each tick. */
    @Override
    protected void applyEffectTick(MobEffectInstance effect) {
        if (effect.getEffect() == MobEffects.f_19618_) {
            foodData.eat(effect.getAmplifier() + 1, 1.0f);
        }
    }

    @Override
    public double getEyeHeight() {
        return 1.62;
    }
}
