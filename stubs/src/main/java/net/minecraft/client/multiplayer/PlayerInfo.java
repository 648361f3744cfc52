// Stand-in for Minecraft 1.20.1's PlayerInfo: only what this project calls, written from its callers.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** One entry of the client's online player list. */
public class PlayerInfo {
    private final GameProfile profile;
    private int latency;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    /** getProfile. */
    public GameProfile m_105312_() {
        return profile;
    }

    /** getLatency (ms). */
    public int m_105330_() {
        return latency;
    }

    /** getSkinLocation: the default skin for the player's id. */
    public ResourceLocation m_105337_() {
        return DefaultPlayerSkin.m_118627_(profile.getId());
    }
}
