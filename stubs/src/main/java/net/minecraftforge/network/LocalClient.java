// Part of the channel stand-in: who the single local client is (not a Forge class).
package net.minecraftforge.network;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/** The host runs one client with an integrated server; only that client has the mod's channels. */
public final class LocalClient {
    private LocalClient() {
    }

    /** The local client's player id, or null when there is no client or no player yet. */
    public static UUID playerId() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null) {
            return null;
        }
        return minecraft.f_91074_.m_20148_();
    }

    public static boolean is(ServerPlayer player) {
        UUID id = playerId();
        return id != null && player != null && id.equals(player.m_20148_());
    }
}
