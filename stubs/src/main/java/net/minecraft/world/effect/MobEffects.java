// Stand-in for Minecraft 1.20.1's MobEffects: only the effect this project uses.
package net.minecraft.world.effect;

public class MobEffects {
    /** SATURATION: feeds a player every tick it lasts */
    public static final MobEffect f_19618_ = new MobEffect("minecraft:saturation");

    private MobEffects() {
    }
}
