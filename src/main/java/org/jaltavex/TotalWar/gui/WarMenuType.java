/*
 * Lists the menu kinds, each with the numeric id sent to the client, a row count that sizes the
 * container at nine slots per row, and a title key. fromId maps a received id back to its type and
 * falls back to MAIN_MENU for any unknown id, so a bad id opens the main-menu layout instead of
 * failing.
 */
package org.jaltavex.TotalWar.gui;

public enum WarMenuType {
    MAIN_MENU(0, 3, "menu.totalwar.main_menu"),
    MATCH_LIST(1, 3, "menu.totalwar.match_list"),
    CREATE_MATCH(2, 3, "menu.totalwar.create_match"),
    TEAM_CLASS(3, 3, "menu.totalwar.team_class"),
    RESPAWN(4, 3, "menu.totalwar.respawn"),
    // 54 slots (6 rows) for map slots list
    MAP_SLOTS(5, 6, "menu.totalwar.map_slots"), 
    MAP_SLOT_DETAIL(6, 3, "menu.totalwar.map_slot_detail");

    private final int id;
    private final int rows;
    private final String title;

    WarMenuType(int id, int rows, String title) {
        this.id = id;
        this.rows = rows;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getRows() {
        return rows;
    }

    public String getTitle() {
        return title;
    }

    public static WarMenuType fromId(int id) {
        for (WarMenuType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return MAIN_MENU;
    }
}
