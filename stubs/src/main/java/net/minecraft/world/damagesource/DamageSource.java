// Stand-in for Minecraft 1.20.1's DamageSource: what caused damage, and who is credited with it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity attacker;

    /** A null attacker means no one is credited (falling, the void, ...). */
    public DamageSource(String type, Entity attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public static DamageSource generic() {
        return new DamageSource("generic", null);
    }

    /** Damage dealt by an entity (a player's or a mob's attack). */
    public static DamageSource attackBy(Entity attacker) {
        return new DamageSource("attack", attacker);
    }

    /** getEntity: the attacker credited with the damage */
    public Entity m_7639_() {
        return attacker;
    }

    @Override
    public String toString() {
        return "DamageSource(" + type + (attacker == null ? "" : ", " + attacker.m_6302_()) + ")";
    }
}
