// Stand-in for Minecraft 1.20.1's LocalPlayer: only what this project calls, written from its callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

/** The player this client plays as. */
public class LocalPlayer extends AbstractClientPlayer {

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** playSound: heard on this client. */
    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.m_91106_().m_120367_(new SimpleSoundInstance(sound, volume, pitch));
        }
    }
}
