// Stand-in for Minecraft 1.20.1's AbstractClientPlayer: only what this project calls, written from its callers.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** A player as the client sees it; its game mode is set by the host from the server's. */
public abstract class AbstractClientPlayer extends Player {
    /** Plain: the game mode the client knows for this player. */
    public GameType gameMode = GameType.SURVIVAL;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** isSpectator. */
    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    /** isCreative. */
    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }
}
