// Stand-in for Minecraft 1.20.1's MinecraftServer: levels by dimension, players, scoreboard, commands, ticks and a task queue.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;

public class MinecraftServer extends BlockableEventLoop {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final CommandDispatcher<CommandSourceStack> commandDispatcher = new CommandDispatcher<>();

    /** Makes the overworld and becomes ServerLifecycleHooks.getCurrentServer(). */
    public MinecraftServer() {
        createLevel(Level.OVERWORLD);
        ServerLifecycleHooks.setCurrentServer(this);
    }

    // ---- levels ----

    /** getLevel(ResourceKey<Level>): null for an unknown dimension */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** Adds a level for the dimension (or returns the one there is). */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** getScoreboard */
    public ServerScoreboard m_129896_() {
        return scoreboard;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    // ---- lifecycle ----

    /**
     * Server start: the operator command /op (level 3 to run; gives the named online player level
     * 4), RegisterCommandsEvent with the server's dispatcher, then ServerStartingEvent.
     */
    public void start() {
        commandDispatcher.register(Commands.m_82127_("op").requires(source -> source.m_6761_(3))
                .then(Commands.m_82129_("targets", StringArgumentType.word()).executes(context -> {
                    String name = StringArgumentType.getString(context, "targets");
                    ServerPlayer target = playerList.m_11314_().stream().filter(p -> p.m_6302_().equalsIgnoreCase(name)).findFirst()
                            .orElseThrow(() -> new CommandSyntaxException("No player was found"));
                    target.permissionLevel = 4;
                    context.getSource().m_81375_().m_213846_(Component.m_237113_("Made " + target.m_6302_() + " a server operator"));
                    return 1;
                })));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commandDispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    /** Server stop: every player logs out, ServerStoppedEvent, and there is no current server any more. */
    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            playerList.logout(player);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (ServerLifecycleHooks.getCurrentServer() == this) {
            ServerLifecycleHooks.setCurrentServer(null);
        }
    }

    /** One server tick: ServerTickEvent START, every level ticks (game time +1), ServerTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : List.copyOf(levels.values())) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    // ---- commands ----

    /**
     * Runs a command line (a leading "/" is dropped) for a player at the player's permission
     * level, or for the console (level 4) when player is null. A CommandSyntaxException goes back
     * to the player as a red system message. Returns the command's result, 0 on failure.
     */
    public int runCommand(ServerPlayer player, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        CommandSourceStack source = new CommandSourceStack(player, player == null ? 4 : player.getPermissionLevel());
        try {
            return commandDispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            if (player != null) {
                player.m_213846_(Component.m_237113_(e.getMessage()).m_130940_(ChatFormatting.RED));
            } else {
                LOGGER.warn("Command '{}' failed: {}", line, e.getMessage());
            }
            return 0;
        }
    }
}
