// Stand-in for Minecraft 1.20.1's ServerPlayer: a player on the server; what it receives is kept in plain lists.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.network.LocalClient;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** Block clicks, breaking and placing, and the game mode. */
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** Operator level (0-4), set by the host; read by hasPermissions and by command sources. */
    public int permissionLevel;

    /** System messages (chat and command feedback) received, oldest first. */
    public final List<Component> systemMessages = new ArrayList<>();
    /** Action-bar lines received. */
    public final List<Component> actionBarMessages = new ArrayList<>();
    /** Titles shown; a clear-titles packet empties the list. */
    public final List<Component> titles = new ArrayList<>();
    /** Sounds played to this player. */
    public final List<SoundEvent> sounds = new ArrayList<>();
    /** Containers the player opened by right-clicking them. */
    public final List<BlockPos> openedContainers = new ArrayList<>();
    /** Title of the container menu last opened for this player (what its screen shows). */
    public Component containerTitle;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
        BlockPos spawn = level.getSharedSpawnPos();
        setPos(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public int getPermissionLevel() {
        return permissionLevel;
    }

    // ---- game mode ----

    /** setGameMode: false when it already was that mode */
    public boolean m_143403_(GameType mode) {
        return gameMode.changeGameModeForPlayer(mode);
    }

    @Override
    public boolean m_7500_() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    // ---- movement ----

    /** teleportTo(level, x, y, z, yRot, xRot): across levels too; the player leaves any vehicle */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        if (level != m_9236_()) {
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    // ---- what the player receives ----

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        systemMessages.add(message);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) {
            actionBarMessages.add(message);
        } else {
            systemMessages.add(message);
        }
    }

    /** playNotifySound: heard by this player only */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }

    /** Forge: re-sends the tab-list name (nothing to do here). */
    public void refreshTabListName() {
    }

    // ---- menus ----

    /** closeContainer: back to the inventory menu; the local client's container screen closes too (queued, as the close packet) */
    public void m_6915_() {
        if (f_36096_ != f_36095_ && LocalClient.is(this)) {
            Minecraft minecraft = Minecraft.m_91087_();
            minecraft.execute(() -> {
                if (minecraft.f_91080_ instanceof AbstractContainerScreen) {
                    minecraft.m_91152_(null);
                }
            });
        }
        f_36096_ = f_36095_;
    }

    /** The next window id for a menu opened for this player (1..100, round and round). */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    // ---- items ----

    /**
     * The player drops the held item (one, or the whole stack): it leaves the selected slot,
     * then ItemTossEvent decides whether the ItemEntity stays in the level. Null when cancelled.
     */
    public ItemEntity dropHeldItem(boolean wholeStack) {
        ItemStack removed = m_150109_().removeFromSelected(wholeStack);
        if (removed.m_41619_()) {
            return null;
        }
        return m_36176_(removed, true);
    }
}
