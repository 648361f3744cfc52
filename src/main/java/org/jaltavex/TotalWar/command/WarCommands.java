/*
 * Registers the mod's chat commands with a Brigadier dispatcher: one "war" tree plus the top-level
 * "g" and "t" chat commands. Each executable node reads its typed arguments from the context,
 * takes the calling player from the source, and forwards the call to WarControl, to the
 * MatchManager that WarControl returns, or to WarNetwork to open a screen. No state is kept here
 * beyond the warControl captured by the lambdas. Handlers that need the match manager, and in some
 * cases the config data, check them for null and do nothing when either is absent. The subtrees
 * are built as separate builders first, then attached under the root, and the root is registered
 * last.
 */
package org.jaltavex.TotalWar.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.match.MatchManager;
import org.jaltavex.TotalWar.net.WarNetwork;

public class WarCommands {
    /**
     * Builds every subtree before attaching it, because Brigadier's then(builder) calls build() at
     * once. Children added to a builder after it has been attached would not appear in the
     * registered tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, WarControl warControl) {
        LiteralArgumentBuilder<CommandSourceStack> warRoot = Commands.m_82127_("war");
        // The map subtree sits behind a requires check called with 2. In the one-argument save
        // form, mapId is a single word and null is passed as the display name.
        LiteralArgumentBuilder<CommandSourceStack> mapCommand = Commands.m_82127_("map").requires(src -> src.m_6761_(2)).then(Commands.m_82127_("save").then(Commands.m_82129_("mapId", StringArgumentType.word()).executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        String mapId = StringArgumentType.getString(ctx, "mapId");
                        warControl.saveMapTemplate(player, mapId, null);
                        return 1;
                    }).then(Commands.m_82129_("displayName", StringArgumentType.greedyString()).executes(ctx -> {
                        ServerPlayer player = ctx.getSource().m_81375_();
                        String mapId = StringArgumentType.getString(ctx, "mapId");
                        String displayName = StringArgumentType.getString(ctx, "displayName");
                        warControl.saveMapTemplate(player, mapId, displayName);
                        return 1;
                    })))).then(Commands.m_82127_("setbase").then(Commands.m_82129_("mapId", StringArgumentType.word()).then(Commands.m_82129_("team", StringArgumentType.word()).executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    String mapId = StringArgumentType.getString(ctx, "mapId");
                    String team = StringArgumentType.getString(ctx, "team");
                    warControl.setMapBase(player, mapId, team);
                    return 1;
                }))))
                .then(Commands.m_82127_("addpoint")
                        .then(Commands.m_82129_("mapId", StringArgumentType.word())
                                .then(Commands.m_82129_("pointId", StringArgumentType.word())
                                        .then(Commands.m_82129_("radius", DoubleArgumentType.doubleArg(1.0D, 256.0D))
                                                .executes(ctx -> {
                                                    ServerPlayer player = ctx.getSource().m_81375_();
                                                    String mapId = StringArgumentType.getString(ctx, "mapId");
                                                    String pointId = StringArgumentType.getString(ctx, "pointId");
                                                    double radius = DoubleArgumentType.getDouble(ctx, "radius");
                                                    // When the name is omitted, an empty string is
                                                    // passed, unlike save, which passes null for its
                                                    // missing display name.
                                                    warControl.addControlPoint(player, mapId, pointId, radius, "");
                                                    return 1;
                                                })
                                                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                        .executes(ctx -> {
                                                            ServerPlayer player = ctx.getSource().m_81375_();
                                                            String mapId = StringArgumentType.getString(ctx, "mapId");
                                                            String pointId = StringArgumentType.getString(ctx, "pointId");
                                                            double radius = DoubleArgumentType.getDouble(ctx, "radius");
                                                            String name = StringArgumentType.getString(ctx, "name");
                                                            warControl.addControlPoint(player, mapId, pointId, radius, name);
                                                            return 1;
                                                        })))))).then(Commands.m_82127_("config").requires(src -> src.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    MatchManager matchManager = warControl.getMatchManager();
                    // openPlotConfig needs both the manager and the config data. If either is
                    // null, nothing is opened and the command still reports 1.
                    if (matchManager != null && warControl.getConfigData() != null) {
                        WarNetwork.openPlotConfig(player, matchManager, warControl.getConfigData());
                    }

                    return 1;
                })).then(Commands.m_82127_("release").requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("mapId", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            String mapId = StringArgumentType.getString(ctx, "mapId");
                            MatchManager matchManager = warControl.getMatchManager();
                            if (matchManager != null) {
                                matchManager.forceReleaseSlot(player, mapId);
                            }

                            return 1;
                        })));

        // Vehicle commands share one requires check at this node. Pad creation has three lengths
        // of argument list, and all of them end in executePadAdd.
        LiteralArgumentBuilder<CommandSourceStack> vehicleCommand = Commands.m_82127_("vehicle")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("pad")
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("mapId", StringArgumentType.word())
                                        .then(Commands.m_82129_("padId", StringArgumentType.word())
                                                .then(Commands.m_82129_("team", StringArgumentType.word())
                                                        // Option 1: Sync mode (no entity arguments) - creates sync pad
                                                        .executes(ctx -> {
                                                            // With no entity given, the fixed string
                                                            // "placeholder" and a cooldown of 300 go to
                                                            // executePadAdd, which treats them as an ordinary
                                                            // entity id.
                                                            return executePadAdd(ctx, warControl, "placeholder", 300);
                                                        })
                                                        // Option 2: Spawn mode (with entity argument)
                                                        .then(Commands.m_82129_("entity", StringArgumentType.string())
                                                                .executes(ctx -> {
                                                                    return executePadAdd(ctx, warControl, StringArgumentType.getString(ctx, "entity"), 300);
                                                                })
                                                                // Option 3: Spawn mode with cooldown
                                                                .then(Commands.m_82129_("cooldown", IntegerArgumentType.integer(1))
                                                                        .executes(ctx -> {
                                                                            return executePadAdd(ctx,
                                                                                    warControl,
                                                                                    StringArgumentType.getString(ctx, "entity"),
                                                                                    IntegerArgumentType.getInteger(ctx, "cooldown"));
                                                                        }))))))))
                .then(Commands.m_82127_("sync")
                        .then(Commands.m_82129_("padId", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String padId = StringArgumentType.getString(ctx, "padId");
                                    warControl.syncVehiclePad(player, padId);
                                    return 1;
                                })));

        // The class subtree offers "give <classId>" and "<classId> setinv" behind one requires
        // check.
        LiteralArgumentBuilder<CommandSourceStack> classCommand = Commands.m_82127_("class")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("classId", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String classId = StringArgumentType.getString(ctx, "classId");
                                    MatchManager matchManager = warControl.getMatchManager();
                                    if (matchManager != null && warControl.getConfigData() != null) {
                                        // giveClassKit returning false sends the class_not_found
                                        // message in red; true sends kit_given in green. Both
                                        // carry classId as the argument. Nothing is sent when the
                                        // manager or the config is missing.
                                        boolean ok = matchManager.giveClassKit(player, classId);
                                        if (!ok) {
                                            player.m_213846_(Component.m_237110_("message.totalwar.class_not_found", classId).m_130940_(ChatFormatting.RED));
                                        } else {
                                            player.m_213846_(Component.m_237110_("message.totalwar.kit_given", classId).m_130940_(ChatFormatting.GREEN));
                                        }
                                    }

                                    return 1;
                                })))
                .then(Commands.m_82129_("classId", StringArgumentType.word())
                        .then(Commands.m_82127_("setinv")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String classId = StringArgumentType.getString(ctx, "classId");
                                    // setinv passes only the player and classId. What the kit is
                                    // built from is decided inside setClassKitFromInventory.
                                    warControl.setClassKitFromInventory(player, classId);
                                    return 1;
                                })));

        // Force-ends a match by its id. The call is skipped if the match manager is null.
        LiteralArgumentBuilder<CommandSourceStack> matchCommand = Commands.m_82127_("match")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("end")
                        .then(Commands.m_82129_("matchId", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    String matchId = StringArgumentType.getString(ctx, "matchId");
                                    MatchManager matchManager = warControl.getMatchManager();
                                    if (matchManager != null) {
                                        matchManager.forceEndMatch(player, matchId);
                                    }

                                    return 1;
                                })));

        // The arena actions take no arguments and differ only in the WarControl method they call
        // with the player.
        LiteralArgumentBuilder<CommandSourceStack> arenaCommand = Commands.m_82127_("arena")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("set")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            warControl.saveArenaRegion(player);
                            return 1;
                        }))
                .then(Commands.m_82127_("auto")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            warControl.autoArenaRegion(player);
                            return 1;
                        }))
                .then(Commands.m_82127_("reload")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            warControl.reloadArenaSlots(player);
                            return 1;
                        }));

        // id and cost must each be at least 1. The name is one word or a quoted string, and the
        // description takes the rest of the line. Example: war magazine add 3 50 "Ammo Box" Extra
        // rounds gives id 3, cost 50, name Ammo Box, description Extra rounds.
        LiteralArgumentBuilder<CommandSourceStack> magazineCommand = Commands.m_82127_("magazine")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                                .then(Commands.m_82129_("cost", IntegerArgumentType.integer(1))
                                        .then(Commands.m_82129_("name", StringArgumentType.string())
                                                .then(Commands.m_82129_("description", StringArgumentType.greedyString())
                                                        .executes(ctx -> {
                                                            ServerPlayer player = ctx.getSource().m_81375_();
                                                            int id = IntegerArgumentType.getInteger(ctx, "id");
                                                            int cost = IntegerArgumentType.getInteger(ctx, "cost");
                                                            String name = StringArgumentType.getString(ctx, "name");
                                                            String description = StringArgumentType.getString(ctx, "description");
                                                            warControl.addMagazineItem(player, id, cost, name, description);
                                                            return 1;
                                                        }))))))
                .then(Commands.m_82127_("del")
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int id = IntegerArgumentType.getInteger(ctx, "id");
                                    warControl.deleteMagazineItem(player, id);
                                    return 1;
                                })));

        // The bare "war" command has no requires check, so any source that reaches it gets the
        // lobby screen when the manager and config both exist.
        warRoot.executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    MatchManager matchManager = warControl.getMatchManager();
                    if (matchManager != null && warControl.getConfigData() != null) {
                        WarNetwork.openLobby(player, matchManager, warControl.getConfigData());
                    }

                    return 1;
                }).then(Commands.m_82127_("leave").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    MatchManager matchManager = warControl.getMatchManager();
                    if (matchManager != null) {
                        matchManager.leaveMatch(player);
                    }

                    return 1;
                })).then(Commands.m_82127_("quick").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    MatchManager matchManager = warControl.getMatchManager();
                    if (matchManager != null) {
                        matchManager.quickJoin(player);
                    }

                    return 1;
                })).then(mapCommand).then(vehicleCommand).then(classCommand).then(matchCommand).then(arenaCommand).then(Commands.m_82127_("reload").requires(src -> src.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    warControl.reloadConfig(player);
                    return 1;
                })).then(magazineCommand);


        // The root is registered only after all its children are attached, since later additions
        // to warRoot would not reach the dispatcher.
        dispatcher.register(warRoot);
        // "g" is a separate top-level command, not under "war". The whole remaining input is taken
        // as the message for sendGlobalChat.
        dispatcher.register(Commands.m_82127_("g").then(Commands.m_82129_("message", StringArgumentType.greedyString()).executes(ctx -> {
            ServerPlayer player = ctx.getSource().m_81375_();
            MatchManager matchManager = warControl.getMatchManager();
            if (matchManager != null) {
                matchManager.sendGlobalChat(player, StringArgumentType.getString(ctx, "message"));
            }

            return 1;
        })));
        // Same shape as "g", but the message goes to sendTeamChat.
        dispatcher.register(Commands.m_82127_("t").then(Commands.m_82129_("message", StringArgumentType.greedyString()).executes(ctx -> {
            ServerPlayer player = ctx.getSource().m_81375_();
            MatchManager matchManager = warControl.getMatchManager();
            if (matchManager != null) {
                matchManager.sendTeamChat(player, StringArgumentType.getString(ctx, "message"));
            }

            return 1;
        })));
    }

    /**
     * Shared body of the three pad-add forms. mapId, padId and team exist on every path that
     * reaches here, so reading them from ctx cannot miss.
     */
    private static int executePadAdd(CommandContext<CommandSourceStack> ctx, WarControl warControl, String entity, int cooldown) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String mapId = StringArgumentType.getString(ctx, "mapId");
        String padId = StringArgumentType.getString(ctx, "padId");
        String team = StringArgumentType.getString(ctx, "team");

        // After the branch below, exactly one of these two stays null.
        String entityId = null;
        String entityTag = null;

        // "tag:" or "#" prefix selects an entity tag, anything else is an entity id
        if (entity.startsWith("tag:")) {
            entityTag = entity.substring(4);
        } else if (entity.startsWith("#")) {
            entityTag = entity.substring(1);
        } else {
            entityId = entity;
        }

        // Both entity fields and the cooldown are handed on; the pad's mode is worked out inside
        // addVehiclePad from which field is set.
        boolean added = warControl.addVehiclePad(player, mapId, padId, team, entityId, entityTag, cooldown);

        // Show appropriate message based on mode
        if (added && entity.equals("placeholder")) {
            player.m_213846_(Component.m_237110_("message.totalwar.vehicle_pad_created_sync", padId).m_130940_(ChatFormatting.YELLOW));
        }
        // Returns 1 even when addVehiclePad returned false.
        return 1;
    }
}
