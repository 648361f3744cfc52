// Stand-in for Minecraft 1.20.1's ServerPlayerGameMode: a player's game mode and block clicks, breaking and placing.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /** False when it already was that mode. */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) {
            return false;
        }
        gameModeForPlayer = mode;
        return true;
    }

    private boolean canTouchBlocks() {
        return gameModeForPlayer != GameType.SPECTATOR && !player.isDead();
    }

    private boolean canChangeBlocks() {
        return canTouchBlocks() && gameModeForPlayer != GameType.ADVENTURE;
    }

    /**
     * Left click on a block: PlayerInteractEvent.LeftClickBlock; unless cancelled, a creative
     * player breaks the block at once. False when cancelled (or a spectator clicks).
     */
    public boolean leftClickBlock(BlockPos pos) {
        if (!canTouchBlocks()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos))) {
            return false;
        }
        if (gameModeForPlayer == GameType.CREATIVE) {
            destroyBlock(pos);
        }
        return true;
    }

    /**
     * Right click on a block: PlayerInteractEvent.RightClickBlock; unless cancelled, a block
     * entity that is a Container is opened, which here only records its position in the player's
     * openedContainers. False when cancelled (or a spectator clicks).
     */
    public boolean rightClickBlock(BlockPos pos) {
        if (!canTouchBlocks()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos))) {
            return false;
        }
        BlockEntity blockEntity = player.m_9236_().m_7702_(pos);
        if (blockEntity instanceof Container) {
            player.openedContainers.add(pos.m_7949_());
        }
        return true;
    }

    /** Breaking a block: BlockEvent.BreakEvent, then air unless cancelled. False when nothing broke. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = player.m_9236_().m_8055_(pos);
        if (!canChangeBlocks() || state.m_60795_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.m_9236_(), pos.m_7949_(), state, player))) {
            return false;
        }
        return player.m_9236_().m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * Placing the held block item at an air position: BlockEvent.EntityPlaceEvent, then the block
     * unless cancelled; the held stack shrinks by one (not in creative). False when nothing was placed.
     */
    public boolean placeBlock(BlockPos pos) {
        ItemStack held = player.m_21205_();
        if (!canChangeBlocks() || !(held.m_41720_() instanceof BlockItem blockItem)) {
            return false;
        }
        if (!player.m_9236_().m_8055_(pos).m_60795_()) {
            return false;
        }
        BlockState state = blockItem.getBlock().m_49966_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player.m_9236_(), pos.m_7949_(), state, player))) {
            return false;
        }
        player.m_9236_().m_7731_(pos, state, 3);
        if (!player.m_7500_()) {
            held.shrink(1);
            if (held.m_41619_()) {
                player.setMainHandItem(ItemStack.f_41583_);
            }
        }
        return true;
    }
}
