/*
 * Builds and opens the mod's server-side menus. Each open method fills a MenuContent with named
 * items and a MenuLayout with the click action for the same container index. openMenu then wraps
 * both in a WarMenuProvider and opens it with the type id written into the buffer. Actions either
 * call into MatchManager or open another menu, so choices and back buttons lead from one menu to
 * the next. The indexes used here have to match the slots WarMenu creates for each type, since an
 * index without a slot can never be clicked.
 */
package org.jaltavex.TotalWar.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkHooks;

import org.jaltavex.TotalWar.config.ArenaSlotConfig;
import org.jaltavex.TotalWar.config.ClassDefinition;
import org.jaltavex.TotalWar.config.ScenarioConfig;
import org.jaltavex.TotalWar.config.WarConfigData;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchManager;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.WarText;

public class WarMenuService {
    private final MatchManager matchManager;
    private final WarConfigData configData;

    public WarMenuService(MatchManager matchManager, WarConfigData configData) {
        this.matchManager = matchManager;
        this.configData = configData;
    }

    public void openMainMenu(ServerPlayer player) {
        MenuLayout layout = new MenuLayout();
        // Indexes 0 to 2 used below are the three button slots of the MAIN_MENU layout.
        MenuContent content = new MenuContent();

        // Quick Join
        content.setItem(0, namedItem(Items.f_42616_, Component.m_237115_("menu.totalwar.main.quick_join"), ChatFormatting.GREEN, 
            Component.m_237115_("menu.totalwar.main.quick_join.desc")));
        layout.addAction(0, matchManager::quickJoin);

        // Match List
        content.setItem(1, namedItem(Items.f_42573_, Component.m_237115_("menu.totalwar.main.match_list"), ChatFormatting.GOLD, 
            Component.m_237115_("menu.totalwar.main.match_list.desc")));
        layout.addAction(1, this::openMatchList);

        // Create Match
        content.setItem(2, namedItem(Items.f_42386_, Component.m_237115_("menu.totalwar.main.create_match"), ChatFormatting.AQUA, 
            Component.m_237115_("menu.totalwar.main.create_match.desc")));
        layout.addAction(2, this::openCreateMatch);
        
        openMenu(player, WarMenuType.MAIN_MENU, Component.m_237115_("menu.totalwar.main_menu"), layout, content);
    }

    public void openMatchList(ServerPlayer player) {
        MenuLayout layout = new MenuLayout();
        MenuContent content = new MenuContent();
        // The matches are copied into a list so they can be read by position. Only the first five
        // are shown, one per list row slot, and any further matches do not appear.
        List<MatchInstance> matches = new ArrayList<>(matchManager.getMatches());
        
        for (int i = 0; i < matches.size() && i < 5; i++) {
            MatchInstance match = matches.get(i);
            int slot = i;
            String stateKey = WarText.formatMatchState(match.getState());
            content.setItem(slot, namedItem(Items.f_42516_, Component.m_237113_(match.getDisplayName()), ChatFormatting.WHITE, 
                Component.m_237110_("menu.totalwar.match_list.status", Component.m_237115_(stateKey))));
            // The lambda holds the MatchInstance itself, so a click joins that instance even if
            // the match list has changed since the menu opened.
            layout.addAction(slot, p -> matchManager.joinMatch(p, match));
        }
        
        // Index 8 is the back slot that the list layout places apart from the rows.
        content.setItem(8, namedItem(Items.f_42127_, Component.m_237115_("menu.totalwar.action.back"), ChatFormatting.RED));
        layout.addAction(8, this::openMainMenu);
        
        openMenu(player, WarMenuType.MATCH_LIST, Component.m_237115_("menu.totalwar.match_list"), layout, content);
    }

    public void openCreateMatch(ServerPlayer player) {
        MenuLayout layout = new MenuLayout();
        MenuContent content = new MenuContent();
        int slot = 0;
        
        // Scenarios fill indexes 0 to 7 in the map's iteration order. Index 8 is kept for the back
        // button, so the ninth and later scenarios are not listed.
        for (ScenarioConfig scenario : configData.scenarios.values()) {
            if (slot >= 8) break;
            // A null or blank display name falls back to the scenario id.
            String displayName = scenario.displayName == null || scenario.displayName.isBlank() ? scenario.id : scenario.displayName;
            
            content.setItem(slot, namedItem(Items.f_42487_, Component.m_237113_(displayName), ChatFormatting.YELLOW, 
                Component.m_237110_("menu.totalwar.create_match.map", scenario.mapId)));
            
            // The time limit is passed in whole minutes, rounded down and at least 1: 600 s gives
            // 10, 90 s gives 1, and 30 s gives 0, which is raised to 1.
            layout.addAction(slot, p -> matchManager.createMatchAndJoin(p, scenario.id,
                    Math.max(1, scenario.defaultTimeLimitSeconds / 60),
                    scenario.defaultScoreToWin,
                    scenario.defaultMaxPlayers));
            
            slot++;
        }
        
        content.setItem(8, namedItem(Items.f_42127_, Component.m_237115_("menu.totalwar.action.back"), ChatFormatting.RED));
        layout.addAction(8, this::openMainMenu);
        
        openMenu(player, WarMenuType.CREATE_MATCH, Component.m_237115_("menu.totalwar.create_match"), layout, content);
    }

    public void openTeamClassMenu(ServerPlayer player, MatchInstance match) {
        MenuLayout layout = new MenuLayout();
        MenuContent content = new MenuContent();
        
        // Indexes 0 and 1 pick a team; these actions and the class actions below all hold the
        // match passed in here.
        content.setItem(0, namedItem(Items.f_42727_, Component.m_237115_("menu.totalwar.team_class.team_a"), ChatFormatting.RED));
        layout.addAction(0, p -> matchManager.setPlayerTeam(p, match, Team.A));
        
        content.setItem(1, namedItem(Items.f_42671_, Component.m_237115_("menu.totalwar.team_class.team_b"), ChatFormatting.BLUE));
        layout.addAction(1, p -> matchManager.setPlayerTeam(p, match, Team.B));
        
        int slot = 2;
        // Classes take indexes 2 to 7, so at most six are offered. A missing class list leaves
        // only the team and close buttons.
        if (configData.classes != null && configData.classes.classes != null) {
            for (ClassDefinition definition : configData.classes.classes) {
                if (slot >= 8) break;
                String displayName = definition.displayName == null || definition.displayName.isBlank() ? definition.id : definition.displayName;
                content.setItem(slot, namedItem(Items.f_42468_, Component.m_237113_(displayName), ChatFormatting.WHITE));
                layout.addAction(slot, p -> matchManager.setPlayerClass(p, match, definition.id));
                slot++;
            }
        }
        
        content.setItem(8, namedItem(Items.f_42127_, Component.m_237115_("menu.totalwar.action.close"), ChatFormatting.RED));
        // Closes the player's open container rather than leading to another menu.
        layout.addAction(8, ServerPlayer::m_6915_);
        
        openMenu(player, WarMenuType.TEAM_CLASS, Component.m_237115_("menu.totalwar.team_class"), layout, content);
    }

    public void openRespawnMenu(ServerPlayer player, MatchInstance match) {
        MenuLayout layout = new MenuLayout();
        MenuContent content = new MenuContent();
        
        // Index 4 matches the single slot in the RESPAWN layout. A player still dead respawns as
        // the game's respawn request does; a living one goes to handleRespawnChoice with null.
        content.setItem(4, namedItem(Items.f_42747_, Component.m_237115_("menu.totalwar.respawn.action"), ChatFormatting.GOLD));
        layout.addAction(4, p -> {
            if (p.m_6084_()) {
                matchManager.handleRespawnChoice(p, match, null);
            } else {
                p.m_284548_().m_7654_().m_6846_().m_11236_(p, false);
            }
        });
        
        openMenu(player, WarMenuType.RESPAWN, Component.m_237115_("menu.totalwar.respawn"), layout, content);
    }

    public void openMapSlotList(ServerPlayer player) {
        openMapSlotList(player, 0);
    }

    public void openMapSlotList(ServerPlayer player, int page) {
        MenuLayout layout = new MenuLayout();
        MenuContent content = new MenuContent();

        // Sorting by each slot's index keeps the paging stable whatever order the snapshot comes
        // in.
        List<ArenaSlotConfig> slots = new ArrayList<>(matchManager.getArenaSlotSnapshot());
        slots.sort(Comparator.comparingInt(slot -> slot.index));

        // 45 entries per page fill the first five of the six rows in the MAP_SLOTS grid. With 100
        // slots, page 2 covers list positions 90 to 99, shown at menu indexes 0 to 9; a page past
        // the end shows nothing.
        int slotsPerPage = 45;
        int totalSlots = slots.size();
        int startIdx = page * slotsPerPage;
        int endIdx = Math.min(startIdx + slotsPerPage, totalSlots);

        for (int i = startIdx; i < endIdx; i++) {
            ArenaSlotConfig slot = slots.get(i);
            int menuSlot = i - startIdx;
            
            content.setItem(menuSlot, namedItem(Items.f_42676_,
                Component.m_237110_("menu.totalwar.map_slots.slot", slot.index, slot.mapId), ChatFormatting.YELLOW));
            // The action remembers the page so that the detail menu's back button returns to it.
            layout.addAction(menuSlot, p -> openMapSlotDetail(p, slot.mapId, page));
        }
        
        openMenu(player, WarMenuType.MAP_SLOTS, Component.m_237115_("menu.totalwar.map_slots"), layout, content);
    }

    private void openMapSlotDetail(ServerPlayer player, String mapId, int previousPage) {
        MenuLayout layout = new MenuLayout();
        MenuContent content = new MenuContent();
        
        // In the 27-slot detail grid, index 13 is the middle of the center row and index 26 is the
        // last slot of the bottom row.
        content.setItem(13, namedItem(Items.f_42676_, Component.m_237115_("menu.totalwar.map_slot_detail.update"), ChatFormatting.AQUA));
        layout.addAction(13, p -> matchManager.updateMapSlot(p, mapId));
        
        content.setItem(26, namedItem(Items.f_42412_, Component.m_237115_("menu.totalwar.action.back"), ChatFormatting.WHITE));
        layout.addAction(26, p -> openMapSlotList(p, previousPage));
        
        openMenu(player, WarMenuType.MAP_SLOT_DETAIL, Component.m_237110_("menu.totalwar.map_slot_detail", mapId), layout, content);
    }

    private void openMenu(ServerPlayer player, WarMenuType type, Component title, MenuLayout layout, MenuContent content) {
        WarMenuProvider provider = new WarMenuProvider(type, title, layout, content);
        // The client's WarMenu reads this type id to rebuild the same type. The client side gets
        // no layout, so click actions exist only on the server.
        NetworkHooks.openScreen(player, provider, buffer -> buffer.m_130130_(type.getId()));
    }

    private static ItemStack namedItem(Item item, Component name, ChatFormatting color, Component... lore) {
        ItemStack stack = new ItemStack(item);
        // The name takes the given color plus bold, and it is the text the screen reads back for
        // labels and match names.
        stack.m_41714_(name.m_6881_().m_130944_(color, ChatFormatting.BOLD));
        
        // Lore is written only when lines are given. Each line becomes gray JSON text in the
        // display tag's Lore list, which replaces any earlier list.
        if (lore != null && lore.length > 0) {
            CompoundTag display = stack.m_41698_("display");
            ListTag loreTag = new ListTag();
            for (Component line : lore) {
                loreTag.add(StringTag.m_129297_(Component.Serializer.m_130703_(line.m_6881_().m_130940_(ChatFormatting.GRAY))));
            }
            display.m_128365_("Lore", loreTag);
        }
        
        return stack;
    }
}
