// Stand-in for Minecraft 1.20.1's SoundEvents: only the sounds this project plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** EXPERIENCE_ORB_PICKUP */
    public static final SoundEvent f_11871_ = sound("entity.experience_orb.pickup");
    /** LIGHTNING_BOLT_THUNDER */
    public static final SoundEvent f_12090_ = sound("entity.lightning_bolt.thunder");
    /** UI_BUTTON_CLICK */
    public static final Holder.Reference<SoundEvent> f_12490_ = holder("ui.button.click");
    /** UI_TOAST_CHALLENGE_COMPLETE */
    public static final SoundEvent f_12496_ = sound("ui.toast.challenge_complete");
    /** WITHER_SPAWN */
    public static final SoundEvent f_12563_ = sound("entity.wither.spawn");

    private SoundEvents() {
    }

    private static SoundEvent sound(String path) {
        return new SoundEvent(new ResourceLocation("minecraft", path));
    }

    private static Holder.Reference<SoundEvent> holder(String path) {
        SoundEvent sound = sound(path);
        // Built directly with a null first argument, not through the sound registry as in
        // Minecraft.
        return new Holder.Reference<>(null, sound.getLocation(), sound);
    }
}
