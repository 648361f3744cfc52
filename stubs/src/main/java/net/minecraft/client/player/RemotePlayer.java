// Stand-in for Minecraft 1.20.1's RemotePlayer: only what this project calls, written from its callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

/** Another player, as this client sees it. */
public class RemotePlayer extends AbstractClientPlayer {

    public RemotePlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
