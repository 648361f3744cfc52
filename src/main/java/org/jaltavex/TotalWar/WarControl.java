/*
 * Runs a team match mode on a Forge server and ties server events, match state and saved
 * configuration together. Server start loads the config and builds a MatchManager. Most event
 * handlers then look up the player's or position's MatchInstance and update PlayerMatchData
 * statistics, or cancel breaking, placing, dropping, damage and container use inside a match slot.
 * Each server tick advances the matches, writes arena slot snapshots and steps pending map
 * template save jobs. Public methods that WarCommands calls through this instance edit maps,
 * bases, control points, vehicle pads, magazine items and class kits, using stick-marked
 * selections and saving through WarConfigManager.
 */
package org.jaltavex.TotalWar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jaltavex.TotalWar.command.WarCommands;
import org.jaltavex.TotalWar.compat.SuperbWarfareCompat;
import org.jaltavex.TotalWar.config.ArenaSlotConfig;
import org.jaltavex.TotalWar.config.BlockPosConfig;
import org.jaltavex.TotalWar.config.ClassDefinition;
import org.jaltavex.TotalWar.config.ControlPointConfig;
import org.jaltavex.TotalWar.config.KitConfig;
import org.jaltavex.TotalWar.config.MagazineConfig;
import org.jaltavex.TotalWar.config.MagazineEntryConfig;
import org.jaltavex.TotalWar.config.MapConfig;
import org.jaltavex.TotalWar.config.RegionBoxConfig;
import org.jaltavex.TotalWar.config.SpawnPos;
import org.jaltavex.TotalWar.config.VecPos;
import org.jaltavex.TotalWar.config.VehiclePadConfig;
import org.jaltavex.TotalWar.config.WarConfigData;
import org.jaltavex.TotalWar.config.WarConfigManager;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchManager;
import org.jaltavex.TotalWar.match.MatchState;
import org.jaltavex.TotalWar.match.PlayerMatchData;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.util.ItemStackCodec;
import org.jaltavex.TotalWar.world.MapTemplateSaveJob;

public class WarControl {
    /**
     * Set by the constructor, so the most recently constructed instance is the one get() returns;
     * get() returns null until one exists.
     */
    private static WarControl INSTANCE;

    /**
     * Passed to every save job's tick on each server tick, so each job advances by this amount per
     * tick regardless of how many jobs are queued.
     */
    private static final int TEMPLATE_CHUNKS_PER_TICK = 1;
    /**
     * A kill and a death cancel out in score: the killer gains 10 and the victim loses 10, so a
     * player with one kill and one death nets 0.
     */
    private static final int SCORE_KILL = 10;
    private static final int SCORE_DEATH = -10;
    private static final int SCORE_CAPTURE = 50;
    /**
     * Awarded only when a player in the same match kills an entity that the match treats as a
     * vehicle.
     */
    private static final int SCORE_VEHICLE_DESTROYED = 20;
    /**
     * Kill coins are added only for kills on a non-teammate, at the same point the kill and
     * SCORE_KILL are counted.
     */
    private static final int KILL_COINS_PER_KILL = 1;

    /**
     * Lives for the whole lifetime of this object, unlike configData and matchManager, which are
     * replaced on start and reload and cleared on stop.
     */
    private final WarConfigManager configManager = new WarConfigManager();
    private WarConfigData configData;
    private MatchManager matchManager;
    /**
     * Keyed by player id. Entries are created on the first stick click and kept across server
     * restarts, and the two corners are set independently.
     */
    private final Map<UUID, Selection> selections = new HashMap<>();
    /**
     * Holds at most one job per map id (compared case-insensitively), because saveMapTemplate
     * rejects a second job for the same map.
     */
    private final List<MapTemplateSaveJob> saveJobs = new ArrayList<>();

    public WarControl() {
        INSTANCE = this;
    }

    public static WarControl get() {
        return INSTANCE;
    }

    public MatchManager getMatchManager() {
        return matchManager;
    }

    public WarConfigData getConfigData() {
        return configData;
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Passes this instance so the registered commands can call the public editing methods
        // below.
        WarCommands.register(event.getDispatcher(), this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Config must be loaded first because the MatchManager is constructed from it.
        configData = configManager.loadOrCreate();
        matchManager = new MatchManager(event.getServer(), configData);
    }

    /**
     * Clearing both fields turns every event handler into a no-op until the next server start.
     * Selections are not cleared here; pending save jobs are dropped with the level they read.
     */
    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        matchManager = null;
        configData = null;
        saveJobs.clear();
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Guard shared by the handlers: before server start and after stop there is no manager,
        // and the event passes through untouched.
        if (matchManager == null) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            matchManager.handlePlayerJoin(player);
        }
    }

    @SubscribeEvent
    public void onPlayerQuit(PlayerEvent.PlayerLoggedOutEvent event) {
        if (matchManager == null) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            matchManager.handlePlayerQuit(player);
        }
    }

    /**
     * Player deaths update statistics and are always handed to the manager. Other deaths are
     * checked only as possible destroyed match vehicles.
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (matchManager == null) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            MatchInstance match = matchManager.getMatchForPlayer(player);
            // Statistics change only while the match is RUNNING, but handlePlayerDeath below runs
            // for any player death once a manager exists.
            if (match != null && match.getState() == MatchState.RUNNING) {
                PlayerMatchData victimData = matchManager.getPlayerData(player.m_20148_());
                if (victimData != null) {
                    // The death is counted for every cause, including falls, the environment and
                    // self-inflicted damage.
                    victimData.deaths++;
                    victimData.score += SCORE_DEATH;
                }
                
                Entity killer = event.getSource().m_7639_();
                // The killer is taken from the damage source's entity. A player killing themselves
                // never earns a kill.
                if (killer instanceof ServerPlayer killerPlayer && killerPlayer != player) {
                    MatchInstance killerMatch = matchManager.getMatchForPlayer(killerPlayer);
                    // Reference comparison: the killer must be in the very same match instance,
                    // not just another match on the same map.
                    if (killerMatch == match) {
                        PlayerMatchData killerData = matchManager.getPlayerData(killerPlayer.m_20148_());
                        if (killerData != null) {
                            // With no victim data, sameTeam is false and the kill counts. Two
                            // NEUTRAL players also count as enemies, so NEUTRAL kills NEUTRAL
                            // still scores.
                            boolean sameTeam = victimData != null
                                && killerData.team == victimData.team
                                && killerData.team != Team.NEUTRAL;
                            if (!sameTeam) {
                                killerData.kills++;
                                killerData.score += SCORE_KILL;
                                killerData.killCoins += KILL_COINS_PER_KILL;
                            }
                        }
                    }
                }
            }
            matchManager.handlePlayerDeath(player);
            return;
        }

        // Non-player deaths: count destroyed match vehicles
        if (event.getEntity().m_9236_() instanceof ServerLevel level) {
            MatchInstance match = matchManager.getMatchForPosition(level, event.getEntity().m_20183_());
            if (match != null && match.getState() == MatchState.RUNNING && match.isVehicleType(event.getEntity().m_6095_())) {
                Entity killer = event.getSource().m_7639_();
                // Any player in this match gets credit, teammates included. When the killer is not
                // a player, no one is credited but the vehicle is still reported to the match.
                if (killer instanceof ServerPlayer killerPlayer) {
                    MatchInstance killerMatch = matchManager.getMatchForPlayer(killerPlayer);
                    if (killerMatch == match) {
                        PlayerMatchData killerData = matchManager.getPlayerData(killerPlayer.m_20148_());
                        if (killerData != null) {
                            killerData.vehiclesDestroyed++;
                            killerData.score += SCORE_VEHICLE_DESTROYED;
                        }
                    }
                }
                match.handleVehicleDestroyed(event.getEntity());
            }
        }
    }

    /**
     * Applies in any match state. A teammate kill cancels the event and returns before the clear;
     * every other death of a match player clears the drop list.
     */
    @SubscribeEvent
    public void onPlayerDrops(LivingDropsEvent event) {
        if (matchManager == null) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            MatchInstance match = matchManager.getMatchForPlayer(player);
            if (match != null) {
                Entity attacker = event.getSource().m_7639_();
                if (attacker instanceof ServerPlayer attackerPlayer) {
                    MatchInstance attackerMatch = matchManager.getMatchForPlayer(attackerPlayer);
                    if (attackerMatch == match) {
                        PlayerMatchData victimData = matchManager.getPlayerData(player.m_20148_());
                        PlayerMatchData attackerData = matchManager.getPlayerData(attackerPlayer.m_20148_());
                        if (victimData != null
                            && attackerData != null
                            && victimData.team != Team.NEUTRAL
                            && victimData.team == attackerData.team) {
                            event.setCanceled(true);
                            return;
                        }
                    }
                }
                // Reached for environmental deaths, kills by players in other matches, and kills
                // by enemies or neutrals.
                event.getDrops().clear();
            }
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (matchManager == null) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            matchManager.handlePlayerRespawn(player);
        }
    }

    /**
     * Only players in a match are affected. Plain text goes to match chat, "/g " to global chat,
     * "/t " to team chat, and other slash text is left alone.
     */
    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        if (matchManager == null) {
            return;
        }
        ServerPlayer player = event.getPlayer();
        if (player == null) {
            return;
        }
        MatchInstance match = matchManager.getMatchForPlayer(player);
        if (match == null) {
            return;
        }
        String message = event.getMessage().getString();
        if (message == null || message.isBlank()) {
            return;
        }
        // The prefix includes the space, so substring(3) drops exactly it: "/g hello" sends
        // "hello". If the manager returns false, the message continues through normal chat.
        if (message.startsWith("/g ")) {
            if (matchManager.sendGlobalChat(player, message.substring(3))) {
                event.setCanceled(true);
            }
            return;
        }
        if (message.startsWith("/t ")) {
            if (matchManager.sendTeamChat(player, message.substring(3))) {
                event.setCanceled(true);
            }
            return;
        }
        if (message.startsWith("/")) {
            return;
        }
        if (matchManager.sendMatchChat(player, message)) {
            event.setCanceled(true);
        }
    }


    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the END phase only.
        if (matchManager == null || event.phase != TickEvent.Phase.END) {
            return;
        }
        // The match tick runs first so any slot snapshot it produces is written out in this same
        // tick by flushArenaSlotSnapshot.
        matchManager.tick();
        flushArenaSlotSnapshot();
        matchManager.enforceBaseZones();
        processSaveJobs();
        // Explosion block damage from the compat layer is switched off while any match exists,
        // whatever its state, and switched back on when none remain.
        SuperbWarfareCompat.setExplosionBlockDamageDisabled(!matchManager.getMatches().isEmpty());
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (matchManager == null) {
            return;
        }
        ServerPlayer player = event.getPlayer() instanceof ServerPlayer srv ? srv : null;
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        MatchInstance match = player != null
            ? matchManager.getMatchForPlayer(player)
            : matchManager.getMatchForPosition(level, event.getPos());
        if (match == null) {
            return;
        }
        // Reference comparison: a match on another dimension with the same coordinates must not
        // block breaking here.
        if (level != match.getLevel()) {
            return;
        }
        if (!match.isInsideSlot(event.getPos())) {
            return;
        }
        if (player == null) {
            event.setCanceled(true);
            return;
        }

        // Only engineers may break blocks, and only those tagged as buildable
        PlayerMatchData data = matchManager.getPlayerData(player.m_20148_());
        // The class id is compared case-insensitively, so "Engineer" also qualifies. Players
        // without match data are refused.
        if (data == null || !"engineer".equalsIgnoreCase(data.classId)) {
            event.setCanceled(true);
            return;
        }

        Block block = event.getState().m_60734_();
        Item item = block.m_5456_();
        // When the block's item equals Items.f_41852_, the break is refused before any tag lookup.
        if (item == Items.f_41852_) {
            event.setCanceled(true);
            return;
        }

        // The tag is on items, so the block is allowed by way of its item. Resources must tag that
        // item under warcontrol:engineer_buildables; onBlockPlace checks the same tag.
        TagKey<Item> tag = TagKey.m_203882_(
            Registries.f_256913_,
            new ResourceLocation("warcontrol", "engineer_buildables")
        );
        if (item.m_204114_().m_203656_(tag)) {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * Only player placements inside the player's match slot on the match level are checked:
     * non-engineers are refused, and engineers may place only while holding a tagged item.
     */
    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (matchManager == null) {
            return;
        }
        MatchInstance match = matchManager.getMatchForPlayer(player);
        if (match == null) {
            return;
        }
        if (player.m_9236_() != match.getLevel()) {
            return;
        }
        if (!match.isInsideSlot(event.getPos())) {
            return;
        }
        PlayerMatchData data = matchManager.getPlayerData(player.m_20148_());
        if (data == null || !"engineer".equalsIgnoreCase(data.classId)) {
            event.setCanceled(true);
            return;
        }
        ItemStack stack = player.m_21205_();
        TagKey<Item> tag = TagKey.m_203882_(
            Registries.f_256913_,
            new ResourceLocation("warcontrol", "engineer_buildables")
        );
        // The check reads the stack in hand rather than the placed block state, so the tag must be
        // on the item being used.
        if (!stack.m_204117_(tag)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onExplosion(ExplosionEvent.Detonate event) {
        if (matchManager == null) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Removes every affected block that falls inside any match, whatever the match state;
        // entities caught in the explosion are left to the event as before.
        event.getAffectedBlocks().removeIf(pos -> matchManager.getMatchForPosition(level, pos) != null);
    }

    /**
     * Protection applies in any match state, but damage statistics are recorded only while
     * RUNNING, between two players of the same match on different teams.
     */
    @SubscribeEvent
    public void onDamage(LivingHurtEvent event) {
        if (matchManager == null) {
            return;
        }
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        MatchInstance match = matchManager.getMatchForPlayer(player);
        if (match == null) {
            return;
        }
        if (player.m_9236_() != match.getLevel()) {
            return;
        }
        if (!match.isInsideSlot(player.m_20185_(), player.m_20189_())) {
            return;
        }

        PlayerMatchData data = matchManager.getPlayerData(player.m_20148_());
        if (data != null) {
            long now = player.m_9236_().m_46467_();
            // spawnProtectionUntil is an absolute time on the same clock the level reports, and
            // protection holds while it is strictly later than now.
            if (data.spawnProtectionUntil > now) {
                event.setCanceled(true);
                return;
            }

            // Players inside their own team's base safe zone take no damage
            SpawnPos base = null;
            double safeRadius = 0;
            // NEUTRAL players have no base, so base stays null and no safe zone applies to them.
            if (data.team == Team.A) {
                base = match.getMapConfig().teams.A.baseSpawn;
                safeRadius = match.getMapConfig().teams.A.safeZoneRadius;
            } else if (data.team == Team.B) {
                base = match.getMapConfig().teams.B.baseSpawn;
                safeRadius = match.getMapConfig().teams.B.safeZoneRadius;
            }

            // Squared distances avoid a square root. With radius 5 and an offset of (3, 0, 4), 9 +
            // 16 = 25 <= 25, so the player is still protected at exactly the edge.
            if (base != null && safeRadius > 0) {
                double dx = player.m_20185_() - match.toWorldX(base.x);
                // Only x and z go through the match's world transform, and base.y is compared
                // directly.
                double dy = player.m_20186_() - base.y;
                double dz = player.m_20189_() - match.toWorldZ(base.z);
                if ((dx * dx + dy * dy + dz * dz) <= (safeRadius * safeRadius)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }

        // Another listener may already have cancelled the event, and cancelled damage is never
        // counted as dealt.
        if (event.isCanceled()) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof ServerPlayer attackerPlayer) || attackerPlayer == player) {
            return;
        }
        MatchInstance attackerMatch = matchManager.getMatchForPlayer(attackerPlayer);
        if (attackerMatch != match) {
            return;
        }
        if (match.getState() != MatchState.RUNNING) {
            return;
        }
        PlayerMatchData attackerData = matchManager.getPlayerData(attackerPlayer.m_20148_());
        PlayerMatchData victimData = matchManager.getPlayerData(player.m_20148_());
        boolean sameTeam = victimData != null
            && attackerData != null
            && attackerData.team == victimData.team
            && attackerData.team != Team.NEUTRAL;
        // Damage to teammates, and damage from attackers without match data, is not counted.
        // NEUTRAL attackers are counted even against NEUTRAL victims.
        if (attackerData == null || sameTeam) {
            return;
        }
        if (event.getAmount() > 0) {
            attackerData.damageDealt += event.getAmount();
        }
    }

    /**
     * Counts healing received by the healed player, not healing given by someone else, and only
     * positive amounts while the match is RUNNING.
     */
    @SubscribeEvent
    public void onHeal(LivingHealEvent event) {
        if (matchManager == null) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MatchInstance match = matchManager.getMatchForPlayer(player);
        if (match == null) {
            return;
        }
        if (match.getState() != MatchState.RUNNING) {
            return;
        }
        if (event.getAmount() <= 0) {
            return;
        }
        PlayerMatchData data = matchManager.getPlayerData(player.m_20148_());
        if (data != null) {
            data.healingDone += event.getAmount();
        }
    }

    /**
     * Stick selection gets first chance at the click, even outside any match. Inside a slot,
     * containers are refused in every state, and clicks on a vehicle pad block are consumed while
     * RUNNING.
     */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (matchManager == null) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (handleSelectionClick(player, event.getPos(), false)) {
            event.setCanceled(true);
            return;
        }
        MatchInstance match = matchManager.getMatchForPlayer(player);
        if (match == null) {
            return;
        }
        if (player.m_9236_() != match.getLevel()) {
            return;
        }
        if (!match.isInsideSlot(event.getPos())) {
            return;
        }
        BlockEntity blockEntity = player.m_9236_().m_7702_(event.getPos());
        // Any block entity that is a Container is refused, so chests and similar blocks cannot be
        // opened during any phase of the match.
        if (blockEntity instanceof Container) {
            event.setCanceled(true);
            return;
        }
        if (match.getState() != MatchState.RUNNING) {
            return;
        }
        PlayerMatchData data = matchManager.getPlayerData(player.m_20148_());
        if (data == null || data.team == Team.NEUTRAL) {
            return;
        }
        // A pad matches only when the clicked block equals the floored world x, y and z exactly.
        // Pad y is used as stored here, while spawnVehicle passes it through toWorldY.
        for (VehiclePadConfig pad : match.getMapConfig().vehiclePads) {
            int px = (int) Math.floor(match.toWorldX(pad.pos.x));
            int py = (int) Math.floor(pad.pos.y);
            int pz = (int) Math.floor(match.toWorldZ(pad.pos.z));
            if (event.getPos().m_123341_() != px || event.getPos().m_123342_() != py || event.getPos().m_123343_() != pz) {
                continue;
            }
            Team padTeam = Team.fromString(pad.team);
            // Team.fromString converts the pad's text team. A pad of another team tells the player
            // it belongs to the enemy; the player's own pad tells them vehicles spawn
            // automatically. Both cancel the click.
            if (padTeam != data.team) {
                player.m_5661_(
                    Component.m_237115_("message.totalwar.vehicle_point_enemy").m_130940_(ChatFormatting.RED),
                    true
                );
                event.setCanceled(true);
                return;
            }
            player.m_5661_(
                Component.m_237115_("message.totalwar.vehicle_auto_spawn").m_130940_(ChatFormatting.YELLOW),
                true
            );
            event.setCanceled(true);
            return;
        }
    }

    /**
     * Returns null on every failed step, so callers must null-check. A blank id or the literal
     * "placeholder" on the pad means no vehicle is spawned.
     */
    public Entity spawnVehicle(MatchInstance match, VehiclePadConfig pad, ServerPlayer player, Team team, boolean captureTemplate) {
        ServerLevel level = match.getLevel();
        if (level == null) {
            return null;
        }
        if (pad.spawnEntityId == null || pad.spawnEntityId.isBlank() || pad.spawnEntityId.equalsIgnoreCase("placeholder")) {
            return null;
        }
        // The parse result and the registry lookup are both checked, so an unknown id fails
        // quietly instead of throwing.
        ResourceLocation key = ResourceLocation.m_135820_(pad.spawnEntityId);
        if (key == null || !ForgeRegistries.ENTITY_TYPES.containsKey(key)) {
            return null;
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
        if (type == null) {
            return null;
        }
        double worldX = match.toWorldX(pad.pos.x);
        double worldZ = match.toWorldZ(pad.pos.z);
        double worldY = match.toWorldY(pad.pos.y) + 1.0;
        // The int cast truncates toward zero while the entity is placed at floor + 0.5. For worldX
        // -3.7, the level check uses block x -3 but the entity is centred at -3.5.
        BlockPos spawnPos = new BlockPos((int) worldX, (int) worldY, (int) worldZ);
        if (!level.m_46749_(spawnPos)) {
            return null;
        }
        Entity entity = type.m_20615_(level);
        if (entity == null) {
            return null;
        }
        // The template is applied before placement, so the position, zero velocity and yaw set
        // below win over any the template carried.
        match.applyVehicleTemplate(pad, entity);
        // With no player, vehicles face yaw 0; otherwise they take the player's yaw.
        float yaw = 0.0f;
        if (player != null) {
            yaw = player.m_146908_();
        }
        entity.m_7678_(Math.floor(worldX) + 0.5, worldY, Math.floor(worldZ) + 0.5, yaw, 0.0f);
        entity.m_20334_(0.0, 0.0, 0.0);
        entity.m_5616_(yaw);
        boolean added = level.m_7967_(entity);
        if (!added) {
            return null;
        }
        // The template is captured only after the level has accepted the entity, and the entity is
        // tracked under the given team only on success.
        if (captureTemplate) {
            match.captureVehicleTemplate(pad, entity);
        }
        match.trackEntity(entity, team);
        return entity;
    }

    /**
     * Copies the live vehicle at the named pad back into the pad's config: its registry id, plus a
     * freshly captured template, written to the map file.
     */
    public boolean syncVehiclePad(ServerPlayer player, String padId) {
        if (matchManager == null) {
            return false;
        }
        MatchInstance match = matchManager.getMatchForPlayer(player);
        if (match == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.must_be_in_match").m_130940_(ChatFormatting.RED));
            return false;
        }
        VehiclePadConfig target = null;
        for (VehiclePadConfig pad : match.getMapConfig().vehiclePads) {
            // Pad ids match case-insensitively and the first match wins. Pads with a null id are
            // skipped.
            if (pad.id != null && pad.id.equalsIgnoreCase(padId)) {
                target = pad;
                break;
            }
        }
        if (target == null) {
            player.m_213846_(Component.m_237110_("message.totalwar.point_not_found", padId).m_130940_(ChatFormatting.RED));
            return false;
        }
        Entity vehicle = match.getVehicleAtPad(target);
        if (vehicle == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.no_vehicle_at_point").m_130940_(ChatFormatting.RED));
            return false;
        }
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_());
        if (id != null) {
            target.spawnEntityId = id.toString();
            // The old tag is dropped once the id is rewritten. When the type has no registry key,
            // the id stays unchanged but the template is still captured and saved.
            target.spawnEntityTag = null;
        }
        match.captureVehicleTemplate(target, vehicle);
        configManager.saveMapConfig(match.getMapConfig());
        player.m_213846_(Component.m_237110_("message.totalwar.vehicle_synced", target.spawnEntityId).m_130940_(ChatFormatting.GREEN));
        return true;
    }

    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (handleSelectionClick(player, event.getPos(), true)) {
            event.setCanceled(true);
        }
    }

    // Operators holding a stick mark region corners: left click = pos1, right click = pos2
    private boolean handleSelectionClick(ServerPlayer player, BlockPos pos, boolean primary) {
        // Without the level-2 check or the item in hand, false leaves the click to the normal
        // handlers. When it returns true, both click handlers cancel their event.
        if (!player.m_20310_(2)) {
            return false;
        }
        ItemStack stack = player.m_21205_();
        if (stack == null || stack.m_41720_() != Items.f_42398_) {
            return false;
        }
        // Both corners are stored as copies from m_7949_, not the event's own BlockPos.
        Selection selection = selections.computeIfAbsent(player.m_20148_(), key -> new Selection());
        if (primary) {
            selection.pos1 = pos.m_7949_();
            player.m_213846_(Component.m_237110_("message.totalwar.position_1", pos.m_123344_()));
        } else {
            selection.pos2 = pos.m_7949_();
            player.m_213846_(Component.m_237110_("message.totalwar.position_2", pos.m_123344_()));
        }
        return true;
    }

    /**
     * Returns a fresh box with the corners sorted per axis, or null until both corners are set.
     * For pos1 (10, 64, -5) and pos2 (2, 70, 3), min is (2, 64, -5) and max is (10, 70, 3).
     */
    public RegionBoxConfig getSelection(ServerPlayer player) {
        Selection selection = selections.get(player.m_20148_());
        if (selection == null || selection.pos1 == null || selection.pos2 == null) {
            return null;
        }
        RegionBoxConfig region = new RegionBoxConfig();
        region.min = new BlockPosConfig();
        region.max = new BlockPosConfig();
        region.min.x = Math.min(selection.pos1.m_123341_(), selection.pos2.m_123341_());
        region.min.y = Math.min(selection.pos1.m_123342_(), selection.pos2.m_123342_());
        region.min.z = Math.min(selection.pos1.m_123343_(), selection.pos2.m_123343_());
        region.max.x = Math.max(selection.pos1.m_123341_(), selection.pos2.m_123341_());
        region.max.y = Math.max(selection.pos1.m_123342_(), selection.pos2.m_123342_());
        region.max.z = Math.max(selection.pos1.m_123343_(), selection.pos2.m_123343_());
        return region;
    }

    /**
     * Preconditions are checked in order: config loaded, map already defined, both team bases set,
     * a full selection, and no running job for this map id.
     */
    public boolean saveMapTemplate(ServerPlayer player, String mapId, String displayName) {
        if (configData == null) {
            return false;
        }
        MapConfig existing = configData.findMapById(mapId);
        if (existing == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.setup_map_first").m_130940_(ChatFormatting.RED));
            return false;
        }
        if (existing.teams == null || !existing.teams.A.baseSet || !existing.teams.B.baseSet) {
            player.m_213846_(Component.m_237115_("message.totalwar.set_team_bases").m_130940_(ChatFormatting.RED));
            return false;
        }
        RegionBoxConfig region = getSelection(player);
        if (region == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.select_region_with_stick").m_130940_(ChatFormatting.RED));
            return false;
        }

        for (MapTemplateSaveJob job : saveJobs) {
            if (job.getMapId().equalsIgnoreCase(mapId)) {
                player.m_213846_(Component.m_237115_("message.totalwar.save_in_progress").m_130940_(ChatFormatting.YELLOW));
                return false;
            }
        }

        MapTemplateSaveJob job = new MapTemplateSaveJob(player.m_284548_(), region, mapId, player.m_20148_());
        // A job that fails on construction returns false without a message or any config change.
        if (job.isFailed()) {
            return false;
        }
        saveJobs.add(job);
        player.m_213846_(Component.m_237110_("message.totalwar.save_started", mapId));

        // Config is updated when the job starts, not when it completes, so the saved
        // templateRegion reflects the selection even if the job later fails.
        if (displayName != null && !displayName.isBlank()) {
            existing.displayName = displayName;
        }
        existing.templateRegion = region;
        configManager.saveMapConfig(existing);
        configData.maps.put(existing.id, existing);
        return true;
    }

    /**
     * Refused while any match exists. The region is saved to the global reset config first, then
     * handed to the manager, and the map slots are preloaded after that.
     */
    public boolean saveArenaRegion(ServerPlayer player) {
        if (configData == null || matchManager == null) {
            return false;
        }
        if (!matchManager.getMatches().isEmpty()) {
            player.m_213846_(Component.m_237115_("message.totalwar.stop_matches").m_130940_(ChatFormatting.RED));
            return false;
        }
        RegionBoxConfig region = getSelection(player);
        if (region == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.select_region").m_130940_(ChatFormatting.RED));
            return false;
        }
        configData.global.reset.arenaRegion = region;
        configManager.saveGlobalConfig(configData.global);
        matchManager.updateArenaRegion(region);
        matchManager.preloadMapSlots();
        player.m_213846_(Component.m_237115_("message.totalwar.arena_region_saved").m_130940_(ChatFormatting.GREEN));
        return true;
    }

    public boolean reloadArenaSlots(ServerPlayer player) {
        if (matchManager == null) {
            return false;
        }
        matchManager.reloadArenaSlots();
        player.m_213846_(Component.m_237115_("message.totalwar.slots_reloaded").m_130940_(ChatFormatting.GREEN));
        return true;
    }

    /**
     * Refused while any match exists. Both configData and the manager are replaced, so handlers
     * use the new objects from the next event on.
     */
    public boolean reloadConfig(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        if (matchManager != null && !matchManager.getMatches().isEmpty()) {
            player.m_213846_(
                Component.m_237115_("message.totalwar.config_reload_matches_running").m_130940_(ChatFormatting.RED)
            );
            return false;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.server_not_running").m_130940_(ChatFormatting.RED));
            return false;
        }
        configData = configManager.loadOrCreate();
        matchManager = new MatchManager(server, configData);
        // Slots are preloaded here, unlike onServerStarting, where the manager is only
        // constructed.
        matchManager.preloadMapSlots();
        player.m_213846_(Component.m_237115_("message.totalwar.config_reloaded").m_130940_(ChatFormatting.GREEN));
        return true;
    }

    public boolean autoArenaRegion(ServerPlayer player) {
        if (configData == null) {
            return false;
        }
        player.m_213846_(Component.m_237115_("message.totalwar.auto_setup_done").m_130940_(ChatFormatting.YELLOW));
        return true;
    }

    /**
     * Jobs run in list order from the back, so remove(i) shifts only elements that have already
     * been visited. With jobs [a, b, c] and c done, c is removed at i = 2, then b and a still
     * tick.
     */
    private void processSaveJobs() {
        if (saveJobs.isEmpty()) {
            return;
        }
        for (int i = saveJobs.size() - 1; i >= 0; i--) {
            MapTemplateSaveJob job = saveJobs.get(i);
            boolean done = job.tick(TEMPLATE_CHUNKS_PER_TICK);
            if (done) {
                saveJobs.remove(i);
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                // The requester may have logged off; the job still completes, just with no
                // message. A failed job is not reported as saved.
                ServerPlayer player = server == null ? null : server.m_6846_().m_11259_(job.getRequesterId());
                if (player != null && !job.isFailed()) {
                    player.m_213846_(Component.m_237110_("message.totalwar.map_saved", job.getMapId()).m_130940_(ChatFormatting.GREEN));
                }
            }
        }
    }

    /**
     * Called every tick, but it writes the global config only when the manager hands over a new
     * snapshot; a null result means nothing changed.
     */
    private void flushArenaSlotSnapshot() {
        if (configData == null || matchManager == null) {
            return;
        }
        List<ArenaSlotConfig> snap = matchManager.consumeArenaSlotSnapshot();
        if (snap != null) {
            configData.global.reset.arenaSlots = snap;
            configManager.saveGlobalConfig(configData.global);
        }
    }

    /**
     * The two corners marked with the stick. Either may be null until that click has happened.
     */
    private static class Selection {
        private BlockPos pos1;
        private BlockPos pos2;
    }

    /**
     * Stores the player's position, relative to the map, and look angles as the team base. Team
     * ids are "a" or "b", case-insensitive.
     */
    public boolean setMapBase(ServerPlayer player, String mapId, String teamId) {
        MapConfig map = getMapForEdit(player, mapId);
        if (map == null) {
            return false;
        }
        // getMapForEdit may have just created the map in configData.maps. On a failed position or
        // team check it stays in memory and is only written to disk by a later successful save.
        VecPos local = getLocalPos(map, player);
        if (local == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.stand_inside_map_region").m_130940_(ChatFormatting.RED));
            return false;
        }

        SpawnPos spawn = new SpawnPos();
        spawn.x = local.x;
        spawn.y = local.y;
        spawn.z = local.z;
        spawn.yaw = player.m_146908_();
        spawn.pitch = player.m_146909_();
        if ("a".equalsIgnoreCase(teamId)) {
            map.teams.A.baseSpawn = spawn;
            map.teams.A.baseSet = true;
        } else if ("b".equalsIgnoreCase(teamId)) {
            map.teams.B.baseSpawn = spawn;
            map.teams.B.baseSet = true;
        } else {
            player.m_213846_(Component.m_237115_("message.totalwar.team_must_be_a_or_b").m_130940_(ChatFormatting.RED));
            return false;
        }

        configManager.saveMapConfig(map);
        configData.maps.put(map.id, map);
        player.m_213846_(Component.m_237110_("message.totalwar.base_set", teamId.toUpperCase()).m_130940_(ChatFormatting.GREEN));
        return true;
    }

    /**
     * Adds or updates a control point at the player's map-relative position. Ids match
     * case-insensitively, and an existing point keeps its original id spelling.
     */
    public boolean addControlPoint(ServerPlayer player, String mapId, String pointId, double radius, String name) {
        MapConfig map = getMapForEdit(player, mapId);
        if (map == null) {
            return false;
        }
        if (pointId == null || pointId.isBlank()) {
            player.m_213846_(Component.m_237115_("message.totalwar.point_id_required").m_130940_(ChatFormatting.RED));
            return false;
        }
        VecPos local = getLocalPos(map, player);
        if (local == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.stand_inside_map_region").m_130940_(ChatFormatting.RED));
            return false;
        }
        ControlPointConfig point = null;
        for (ControlPointConfig existing : map.points) {
            if (existing.id.equalsIgnoreCase(pointId)) {
                point = existing;
                break;
            }
        }
        if (point == null) {
            point = new ControlPointConfig();
            point.id = pointId;
            map.points.add(point);
        }
        point.name = name == null ? "" : name;
        point.pos = local;
        // The radius never drops below 1: a requested 0.5 or -3 becomes 1.0.
        point.radius = Math.max(1.0, radius);

        configManager.saveMapConfig(map);
        configData.maps.put(map.id, map);
        player.m_213846_(Component.m_237110_("message.totalwar.point_saved", pointId).m_130940_(ChatFormatting.GREEN));
        return true;
    }

    /**
     * Sets a base from explicit map-relative coordinates and sends no messages on any outcome. It
     * never creates a map and only clamps x and z when a template region exists.
     */
    public boolean setMapBaseAt(ServerPlayer player, String mapId, String teamId, double x, double y, double z) {
        if (configData == null) {
            return false;
        }
        MapConfig map = configData.findMapById(mapId);
        if (map == null) {
            return false;
        }
        if (map.templateRegion != null) {
            // Width and depth are extents of the template region. With min x 100 and max x 140,
            // width is 40, so x 55 becomes 40 and x -3 becomes 0. y is never clamped.
            int width = Math.abs(map.templateRegion.max.x - map.templateRegion.min.x);
            int depth = Math.abs(map.templateRegion.max.z - map.templateRegion.min.z);
            x = clamp(x, 0, width);
            z = clamp(z, 0, depth);
        }
        SpawnPos spawn = new SpawnPos();
        spawn.x = x;
        spawn.y = y;
        spawn.z = z;
        spawn.yaw = player.m_146908_();
        spawn.pitch = player.m_146909_();
        if ("a".equalsIgnoreCase(teamId)) {
            map.teams.A.baseSpawn = spawn;
            map.teams.A.baseSet = true;
        } else if ("b".equalsIgnoreCase(teamId)) {
            map.teams.B.baseSpawn = spawn;
            map.teams.B.baseSet = true;
        } else {
            return false;
        }
        configManager.saveMapConfig(map);
        configData.maps.put(map.id, map);
        return true;
    }

    /**
     * Like addControlPoint, but the coordinates are taken as given with no clamping or region
     * check, and no message is sent.
     */
    public boolean setControlPointAt(
        ServerPlayer player,
        String mapId,
        String pointId,
        double radius,
        String name,
        double x,
        double y,
        double z) {
        if (configData == null) {
            return false;
        }
        MapConfig map = configData.findMapById(mapId);
        if (map == null) {
            return false;
        }
        ControlPointConfig point = null;
        for (ControlPointConfig existing : map.points) {
            if (existing.id.equalsIgnoreCase(pointId)) {
                point = existing;
                break;
            }
        }
        if (point == null) {
            point = new ControlPointConfig();
            point.id = pointId;
            map.points.add(point);
        }
        VecPos pos = new VecPos();
        pos.x = x;
        pos.y = y;
        pos.z = z;
        point.pos = pos;
        point.radius = Math.max(1.0, radius);
        point.name = name == null ? "" : name;
        configManager.saveMapConfig(map);
        configData.maps.put(map.id, map);
        return true;
    }

    /**
     * Removes every point whose id matches case-insensitively. The map is saved and the player
     * told only when at least one was removed.
     */
    public boolean deleteControlPoint(ServerPlayer player, String mapId, String pointId) {
        if (configData == null) {
            return false;
        }
        MapConfig map = configData.findMapById(mapId);
        if (map == null) {
            return false;
        }
        boolean removed = map.points.removeIf(p -> p.id.equalsIgnoreCase(pointId));
        if (removed) {
            configManager.saveMapConfig(map);
            configData.maps.put(map.id, map);
            player.m_213846_(Component.m_237110_("message.totalwar.point_deleted", pointId).m_130940_(ChatFormatting.YELLOW));
        }
        return removed;
    }

    /**
     * Updates a pad with the same id or creates one. A null team defaults to "A". A null entityId
     * or a cooldown of 0 or less keeps the previous value, and so does a null entityTag.
     */
    public boolean addVehiclePad(ServerPlayer player, String mapId, String padId, String team, String entityId, String entityTag, int cooldownSeconds) {
        MapConfig map = getMapForEdit(player, mapId);
        if (map == null) {
            return false;
        }
        VecPos local = getLocalPos(map, player);
        if (local == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.stand_in_map_region").m_130940_(ChatFormatting.RED));
            return false;
        }
        VehiclePadConfig pad = null;
        for (VehiclePadConfig existing : map.vehiclePads) {
            if (existing.id.equalsIgnoreCase(padId)) {
                pad = existing;
                break;
            }
        }
        if (pad == null) {
            pad = new VehiclePadConfig();
            map.vehiclePads.add(pad);
        }
        // The id is rewritten on each call, so an existing pad takes the new spelling of padId.
        // The position always comes from where the player stands.
        pad.id = padId;
        pad.team = team == null ? "A" : team;
        pad.pos = local;
        if (entityId != null) {
            pad.spawnEntityId = entityId;
        }
        if (entityTag != null) {
            pad.spawnEntityTag = entityTag;
        }
        if (cooldownSeconds > 0) {
            pad.cooldownSeconds = cooldownSeconds;
        }

        configManager.saveMapConfig(map);
        configData.maps.put(map.id, map);
        player.m_213846_(Component.m_237110_("message.totalwar.pad_saved", padId).m_130940_(ChatFormatting.GREEN));
        return true;
    }

    /**
     * Checks run in order: id, cost, name, description, held item, encoding, then magazine config.
     * The first failure sends its message and stops before any change.
     */
    public boolean addMagazineItem(ServerPlayer player, int id, int cost, String name, String description) {
        if (configData == null || player == null) {
            return false;
        }
        if (id <= 0) {
            player.m_213846_(Component.m_237115_("message.totalwar.id_must_be_gt_zero").m_130940_(ChatFormatting.RED));
            return false;
        }
        if (cost <= 0) {
            player.m_213846_(Component.m_237115_("message.totalwar.cost_must_be_gt_zero").m_130940_(ChatFormatting.RED));
            return false;
        }
        String trimmedName = name == null ? "" : name.trim();
        String trimmedDescription = description == null ? "" : description.trim();
        if (trimmedName.isEmpty()) {
            player.m_213846_(Component.m_237115_("message.totalwar.name_required").m_130940_(ChatFormatting.RED));
            return false;
        }
        // The 100-character limit applies after trimming, so surrounding spaces do not count
        // against it.
        if (trimmedDescription.length() > 100) {
            player.m_213846_(Component.m_237115_("message.totalwar.description_too_long").m_130940_(ChatFormatting.RED));
            return false;
        }
        ItemStack stack = player.m_21205_();
        if (stack == null || stack.m_41619_()) {
            player.m_213846_(Component.m_237115_("message.totalwar.hold_item_in_hand").m_130940_(ChatFormatting.RED));
            return false;
        }
        String encoded = ItemStackCodec.encode(stack);
        if (encoded == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.failed_to_encode_item").m_130940_(ChatFormatting.RED));
            return false;
        }
        MagazineConfig magazine = configData.magazine;
        if (magazine == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.magazine_config_missing").m_130940_(ChatFormatting.RED));
            return false;
        }
        // An existing entry with the same id has its fields overwritten in place; otherwise a new
        // entry is added. The whole magazine config is then saved.
        MagazineEntryConfig entry = magazine.findById(id);
        if (entry == null) {
            entry = new MagazineEntryConfig();
            entry.id = id;
            magazine.items.add(entry);
        }
        entry.name = trimmedName;
        entry.description = trimmedDescription;
        entry.item = encoded;
        entry.cost = cost;
        configManager.saveMagazineConfig(magazine);
        player.m_213846_(Component.m_237110_("message.totalwar.magazine_item_saved", id)
            .m_130940_(ChatFormatting.GREEN));
        return true;
    }

    public boolean deleteMagazineItem(ServerPlayer player, int id) {
        if (configData == null || player == null) {
            return false;
        }
        MagazineConfig magazine = configData.magazine;
        if (magazine == null) {
            player.m_213846_(Component.m_237115_("message.totalwar.magazine_config_missing").m_130940_(ChatFormatting.RED));
            return false;
        }
        // Null entries are skipped, and every entry with the id is removed, not just the first.
        boolean removed = magazine.items.removeIf(entry -> entry != null && entry.id == id);
        if (removed) {
            configManager.saveMagazineConfig(magazine);
            player.m_213846_(Component.m_237110_("message.totalwar.magazine_item_removed", id)
                .m_130940_(ChatFormatting.YELLOW));
        } else {
            player.m_213846_(Component.m_237110_("message.totalwar.magazine_item_not_found", id)
                .m_130940_(ChatFormatting.RED));
        }
        return removed;
    }

    // Slot 0 becomes the primary item, slot 1 the secondary, the rest (plus offhand) plain items
    public boolean setClassKitFromInventory(ServerPlayer player, String classId) {
        if (configData == null) {
            return false;
        }
        ClassDefinition def = configData.findClassById(classId);
        if (def == null) {
            player.m_213846_(Component.m_237110_("message.totalwar.class_not_found", classId).m_130940_(ChatFormatting.RED));
            return false;
        }
        // A fresh kit replaces the class's previous kit entirely, so anything not currently in the
        // inventory is dropped from it.
        KitConfig kit = new KitConfig();
        Inventory inv = player.m_150109_();
        if (!inv.f_35974_.isEmpty()) {
            kit.primaryItems.add(encodeItemEntry(inv.f_35974_.get(0)));
        }
        if (inv.f_35974_.size() > 1) {
            kit.secondaryItems.add(encodeItemEntry(inv.f_35974_.get(1)));
        }
        for (int i = 2; i < inv.f_35974_.size(); i++) {
            String entry = encodeItemEntry(inv.f_35974_.get(i));
            if (entry != null) {
                kit.items.add(entry);
            }
        }
        for (ItemStack stack : inv.f_35975_) {
            String entry = encodeItemEntry(stack);
            if (entry != null) {
                kit.armorItems.add(entry);
            }
        }
        if (!inv.f_35976_.isEmpty()) {
            String entry = encodeItemEntry(inv.f_35976_.get(0));
            if (entry != null) {
                kit.items.add(entry);
            }
        }
        // Curio items are stored only when the compat layer returns some; otherwise the kit keeps
        // the default that KitConfig starts with.
        Map<String, List<String>> curioItems = SuperbWarfareCompat.captureCurioItems(player);
        if (curioItems != null && !curioItems.isEmpty()) {
            kit.curiosItems = curioItems;
        }

        def.kit = kit;
        // The whole classes config is saved, not just the changed class.
        configManager.saveClassesConfig(configData.classes);
        player.m_213846_(Component.m_237110_("message.totalwar.kit_saved_for_class", classId).m_130940_(ChatFormatting.GREEN));
        return true;
    }

    private String encodeItemEntry(ItemStack stack) {
        return ItemStackCodec.encode(stack);
    }

    /**
     * Limits value to [min, max]: clamp(55, 0, 40) gives 40 and clamp(-3, 0, 40) gives 0.
     */
    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(value, max));
    }

    // Returns the existing map, or creates a new one from the player's current selection
    private MapConfig getMapForEdit(ServerPlayer player, String mapId) {
        if (configData == null) {
            return null;
        }
        MapConfig map = configData.findMapById(mapId);
        if (map == null) {
            RegionBoxConfig sel = getSelection(player);
            if (sel == null) {
                player.m_213846_(Component.m_237115_("message.totalwar.select_region_first").m_130940_(ChatFormatting.RED));
                return null;
            }
            MapConfig created = new MapConfig();
            created.id = mapId;
            created.displayName = mapId;
            created.templateRegion = sel;
            configData.maps.put(created.id, created);
            return created;
        }
        return map;
    }

    // Player position relative to the running match slot, or else to the map's template region
    private VecPos getLocalPos(MapConfig map, ServerPlayer player) {
        if (matchManager != null) {
            MatchInstance match = matchManager.getMatchForPlayer(player);
            if (match != null && match.getMapConfig().id.equals(map.id) && match.isInsideSlot(player.m_20185_(), player.m_20189_())) {
                VecPos local = new VecPos();
                local.x = player.m_20185_() - match.getSlotMinX();
                local.y = player.m_20186_();
                local.z = player.m_20189_() - match.getSlotMinZ();
                return local;
            }
        }
        RegionBoxConfig region = map.templateRegion;
        if (region == null) {
            return null;
        }
        // Taking the smaller corner makes the origin correct even if a stored region has min and
        // max swapped.
        int originX = Math.min(region.min.x, region.max.x);
        int originZ = Math.min(region.min.z, region.max.z);
        VecPos local = new VecPos();
        local.x = player.m_20185_() - originX;
        local.y = player.m_20186_();
        local.z = player.m_20189_() - originZ;
        return local;
    }

    /**
     * During COUNTDOWN and RUNNING, tossed items go back into the player's inventory. Players
     * passing both m_7500_ and the level-2 m_20310_ check toss normally.
     */
    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        if (matchManager == null) {
            return;
        }
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        MatchInstance match = matchManager.getMatchForPlayer(player);
        if (match == null) {
            return;
        }
        if (match.getState() == MatchState.RUNNING ||
            match.getState() == MatchState.COUNTDOWN) {
            
            if (player.m_7500_() && player.m_20310_(2)) {
                return;
            }
            
            ItemEntity itemEntity = event.getEntity();
            ItemStack itemStack = itemEntity.m_32055_();
            
            // Put the tossed item back; only let the drop happen if the inventory has no room
            event.setCanceled(true);
            
            // When the item fits back into the inventory, the two menu calls follow. When it does
            // not fit, the cancel is undone so the item still drops rather than being lost.
            if (player.m_150109_().m_36054_(itemStack)) {
                player.f_36095_.m_150429_();
                player.f_36096_.m_38946_();
            } else {
                event.setCanceled(false);
            }
        }
    }
}
