// Stand-in for Minecraft 1.20.1's EntityType: the vanilla entity types this stand-in registers.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6f, 1.8f);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25f, 0.25f);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", FireworkRocketEntity::new, 0.25f, 0.25f);
    public static final EntityType<Boat> BOAT = register("boat", Boat::new, 1.375f, 0.5625f);
    public static final EntityType<Minecart> MINECART = register("minecart", Minecart::new, 0.98f, 0.7f);
    public static final EntityType<Horse> HORSE = register("horse", Horse::new, 1.3964844f, 1.6f);

    private final EntityType.EntityFactory<T> factory;
    private final float width;
    private final float height;

    /** A null factory marks a type that cannot be made or saved on its own (players). */
    public EntityType(EntityType.EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String path, EntityType.EntityFactory<T> factory, float width, float height) {
        EntityType<T> type = new EntityType<>(factory, width, height);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", path), type);
        return type;
    }

    /** create(Level): null for a type that cannot be made this way */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** is(TagKey) */
    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return ForgeRegistries.ENTITY_TYPES.getHolder(this).m_203656_(tag);
    }

    public boolean canSerialize() {
        // Minecraft keeps this as a separate flag set by the builder's noSave, while this stub
        // derives it from the factory.
        return factory != null;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getDescriptionId() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
