/*
 * Presents a full-screen picker where the player chooses a class and a spawn location before
 * joining a match, then sends both choices to the server in a SelectClassPacket. Clicks in the
 * class list widget set the selected field. The spawn map reads point markers, world bounds and
 * base positions from WarClientState and records either the team base or one point id.
 * updateButtonState sets the confirm button's active flag and label; it runs again after list
 * clicks, map clicks, server failures and on every m_86600_ call, so captures and expiring
 * cooldowns show up without input. The map rectangle fields are written while rendering and read
 * by the click handler, so map clicks only take effect once a frame has been drawn.
 */
package org.jaltavex.TotalWar.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;

import org.jaltavex.TotalWar.client.WarClientState;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.ClassSummary;
import org.jaltavex.TotalWar.net.data.PointMarkerData;
import org.jaltavex.TotalWar.net.packet.SelectClassPacket;

/**
 * 兵种选择界面。
 *
 * <p>功能：
 * <ul>
 *   <li>展示可选兵种列表和详情；</li>
 *   <li>拦截 ESC 关闭行为；</li>
 *   <li>预览玩家模型（dummyPlayer）；</li>
 *   <li>发送 {@link org.jaltavex.TotalWar.net.packet.SelectClassPacket} 确认选择；</li>
 *   <li>显示选兵错误提示。</li>
 * </ul>
 */
public class WarClassSelectScreen extends Screen {
    /**
     * Passed unchanged into each SelectClassPacket built by the confirm button; matchName is only
     * shown, uppercased, in the title.
     */
    private final String matchId;
    private final String matchName;
    /**
     * Never null after construction. With NEUTRAL, isSelectedSpawnValid always returns false, so
     * the confirm button can never become active.
     */
    private final Team team;
    /**
     * Held by reference and read again on every layout pass; it must be non-null because m_7856_
     * calls isEmpty on it.
     */
    private final List<ClassSummary> classes;
    /**
     * The spawn choice is a pair. When selectedSpawnBase is true, the id is kept empty and
     * ignored. When it is false, the id names a point chosen on the map, matched
     * case-insensitively against the current markers.
     */
    private String selectedSpawnPointId = "";
    private boolean selectedSpawnBase = true;
    /**
     * Timed hint for rejected map clicks, shown for 3 seconds after spawnErrorTime. It is kept
     * apart from errorMessage, so both can show at once on different rows.
     */
    private Component spawnErrorMessage = null;
    private long spawnErrorTime = 0;
    /**
     * Map rectangle recomputed by renderSpawnMap each frame and read by m_6375_ for hit testing.
     * These fields stay zero until the first frame, so the mapW > 0 guard in the click handler
     * skips the map until then.
     */
    private int mapX;
    private int mapY;
    private int mapW;
    private int mapH;

    private WarClassListWidget classList;
    /**
     * Being a field, it survives another run of m_7856_, which lets the first branch there restore
     * the list highlight and the button state.
     */
    private ClassSummary selected;
    private WarPanelButton selectButton;
    /**
     * Null when f_91073_ or f_91074_ was null at layout time; renderPlayerModel then falls back to
     * f_91074_ itself.
     */
    private RemotePlayer dummyPlayer; // 预览用的玩家模型

    /**
     * Literal server rejection text set by onSelectionFailed, drawn for 5 seconds after errorTime.
     */
    private Component errorMessage = null;
    private long errorTime = 0;

    // Theme Colors (Standard ARGB Int)
    private static final int COLOR_BG_SOLID = 0xF5050505;
    private static final int COLOR_BG_PANEL = 0xDD0F1115;
    private static final int COLOR_ACCENT = 0xFF4AB3FF;
    private static final int COLOR_TEXT_DESC = 0xFFAAAAAA;
    private static final int COLOR_OUTLINE = 0xFF2D3B4E;
    private static final int COLOR_FULL = 0xFFDD3333;
    private static final int COLOR_MAP_BG = 0xFF0D1117;
    private static final int COLOR_MAP_BORDER = 0xFF223044;
    private static final int COLOR_POINT_NEUTRAL = 0xFF888888;
    private static final int COLOR_POINT_COOLDOWN = 0xFFCCAA44;
    private static final int COLOR_POINT_SELECTED = 0xFFFFFFFF;

    public WarClassSelectScreen(String matchId, String matchName, Team team, List<ClassSummary> classes) {
        super(Component.m_237115_("screen.totalwar.class_select"));
        this.matchId = matchId;
        this.matchName = matchName;
        this.team = team == null ? Team.NEUTRAL : team;
        this.classes = classes;
    }

    @Override
    protected void m_7856_() {
        // Layout: Split into Left List and Right Details

        int listWidth = 160;
        int listTop = 60;
        // The list spans from 60 below the top to 60 above f_96544_, leaving room for the title
        // rows and the footer button.
        int listBottom = this.f_96544_ - 60;

        // 1. Left Panel: List
        this.classList = new WarClassListWidget(this.f_96541_, listWidth, this.f_96544_, listTop, listBottom, 32,
                clicked -> {
                    // Each list click replaces the selection and re-evaluates the button straight
                    // away, so the label reflects the new class's limit, cost and spawn state.
                    this.selected = clicked;
                    updateButtonState();
                });
        this.classList.m_93507_(10); // Add some padding from edge
        this.classList.setClasses(classes);
        this.m_142416_(this.classList);

        // 2. Right Panel / Bottom
        int btnWidth = 180;
        // The button sits 20 from the right edge and 40 above f_96544_. Its handler checks the
        // class limit and spawn validity again before sending, instead of relying only on the
        // active flag.
        this.selectButton = new WarPanelButton(
                this.f_96543_ - btnWidth - 20,
                this.f_96544_ - 40,
                btnWidth,
                24,
                Component.m_237115_("button.totalwar.to_battle"),
                button -> {
                    if (selected != null && !isClassFull(selected) && isSelectedSpawnValid()) {
                        // Send packet
                        WarNetwork.sendToServer(new SelectClassPacket(
                                matchId,
                                selected.id,
                                getSelectedSpawnPointIdForPacket()));
                        // Visual Feedback
                        selectButton.f_93623_ = false; // Disable button while processing
                        selectButton.m_93666_(Component.m_237115_("status.totalwar.loading"));
                    }
                },
                0xFF0055AA,
                0xFF0077CC,
                0xFF003377,
                0xFFFFFFFF);
        // Starts inactive; only updateButtonState sets it active, and only once every check
        // passes.
        this.selectButton.f_93623_ = false; // Default disabled

        this.m_142416_(this.selectButton);

        // The first class that is not full is selected. If all are full, the first class is
        // selected so the detail panel still shows something. An empty list leaves selected null
        // and the button in its default disabled state. A re-init (a resize) keeps the class
        // picked before it.
        if (this.selected != null) {
            this.classList.setSelectedById(this.selected.id);
            updateButtonState();
        } else if (!classes.isEmpty()) {
            // Auto select first available
            for (ClassSummary cls : classes) {
                if (!isClassFull(cls)) {
                    this.selected = cls;
                    this.classList.setSelectedById(cls.id);
                    break;
                }
            }
            // If all full, select first
            if (this.selected == null) {
                this.selected = classes.get(0);
                this.classList.setSelectedById(selected.id);
            }
            updateButtonState();
        }

        // 初始化预览模型
        if (this.f_96541_.f_91073_ != null && this.f_96541_.f_91074_ != null) {
            // 创建基于当前玩家数据的虚拟玩家
            this.dummyPlayer = new RemotePlayer(this.f_96541_.f_91073_, this.f_96541_.f_91074_.m_36316_()) {
                @Override
                public boolean m_5833_() {
                    return false;
                } // 强制不是观察者

                @Override
                public boolean m_7500_() {
                    return false;
                } // 强制不是创造模式
            };
            // 设置静止姿态
            dummyPlayer.m_5618_(0.0F); // 朝前
            dummyPlayer.m_5616_(0.0F);
            dummyPlayer.m_6842_(false);
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails decides the label: nothing
     * selected, class full, not enough kill coins, then spawn invalid. For example, a full class
     * the player also cannot afford shows the full label, not the coin label. It returns early if
     * m_7856_ has not built the button yet.
     */
    private void updateButtonState() {
        if (selectButton == null)
            return;
        if (selected == null) {
            selectButton.f_93623_ = false;
            selectButton.m_93666_(Component.m_237115_("status.totalwar.class_not_selected"));
        } else if (isClassFull(selected)) {
            selectButton.f_93623_ = false;
            selectButton.m_93666_(Component.m_237115_("status.totalwar.class_full").m_130940_(ChatFormatting.RED));
        } else if (!hasEnoughCoins(selected)) {
            selectButton.f_93623_ = false;
            selectButton.m_93666_(
                    Component.m_237115_("status.totalwar.not_enough_kc").m_130940_(ChatFormatting.RED));
        } else if (!isSelectedSpawnValid()) {
            selectButton.f_93623_ = false;
            selectButton
                    .m_93666_(Component.m_237115_("status.totalwar.point_unavailable").m_130940_(ChatFormatting.RED));
        } else {
            selectButton.f_93623_ = true;
            selectButton.m_93666_(Component.m_237115_("button.totalwar.to_battle"));
        }
    }

    /**
     * A negative limitPerTeam means no cap. Otherwise the class is full once currentCount reaches
     * the limit: limit 4 with 4 present is full, and a limit of 0 is always full.
     */
    private boolean isClassFull(ClassSummary cls) {
        if (cls.limitPerTeam < 0)
            return false;
        return cls.currentCount >= cls.limitPerTeam;
    }

    /**
     * Compares against the kill-coin balance held in WarClientState. A cost equal to the balance
     * is enough, e.g. a cost of 50 with 50 coins passes.
     */
    private boolean hasEnoughCoins(ClassSummary cls) {
        if (cls == null)
            return false;
        return cls.cost <= WarClientState.getKillCoins();
    }

    /**
     * An empty string stands for the team base; a point id is sent only when the map choice is not
     * the base.
     */
    private String getSelectedSpawnPointIdForPacket() {
        return selectedSpawnBase ? "" : selectedSpawnPointId;
    }

    /**
     * The base is valid for team A or B. A point must still be found in the latest markers and
     * pass isSpawnPointSelectable, so a point that loses ownership or enters cooldown makes the
     * choice invalid on the next check.
     */
    private boolean isSelectedSpawnValid() {
        if (team == Team.NEUTRAL)
            return false;
        if (selectedSpawnBase)
            return true;
        return isSpawnPointSelectable(findPointById(selectedSpawnPointId));
    }

    /**
     * Scans the current markers linearly and returns the first case-insensitive match. Null, blank
     * or unmatched ids give null, which the callers treat as not selectable.
     */
    private PointMarkerData findPointById(String id) {
        if (id == null || id.isBlank())
            return null;
        for (PointMarkerData point : WarClientState.getPointMarkers()) {
            if (point != null && point.id != null && point.id.equalsIgnoreCase(id))
                return point;
        }
        return null;
    }

    /** 判断指定据点是否可选为出生点 */
    private boolean isSpawnPointSelectable(PointMarkerData point) {
        if (point == null)
            return false;
        if (team == Team.NEUTRAL)
            return false;
        // 必须属于己方
        if (point.owner != team)
            return false;

        // 必须完全占领
        if (team == Team.A && point.progress < 99.9)
            return false;
        if (team == Team.B && point.progress > -99.9)
            return false;

        // 必须不在冷却中
        return getPointCooldownSeconds(point) <= 0;
    }

    /**
     * Runs the same checks as isSpawnPointSelectable in the same order, so the message names the
     * first rule that failed. The generic text at the end is reached only when none of the listed
     * checks fail.
     */
    private Component getSpawnPointUnavailableReason(PointMarkerData point) {
        if (team == Team.NEUTRAL)
            return Component.m_237115_("status.totalwar.select_team_first");
        if (point == null)
            return Component.m_237115_("status.totalwar.point_not_found");
        if (point.owner != team)
            return Component.m_237115_("status.totalwar.point_not_captured");
        if (team == Team.A && point.progress < 99.9)
            return Component.m_237115_("status.totalwar.point_not_fully_captured");
        if (team == Team.B && point.progress > -99.9)
            return Component.m_237115_("status.totalwar.point_not_fully_captured");

        int cd = getPointCooldownSeconds(point);
        if (cd > 0)
            return Component.m_237110_("status.totalwar.point_cooldown", cd);
        return Component.m_237115_("status.totalwar.point_unavailable");
    }

    /**
     * 获取据点剩余冷却秒数。
     *
     * - PointMarkerData 携带同步时的 spawnCooldownSeconds
     * - WarClientState.getPointMarkersUpdatedAtMs() 记录据点数据同步时间戳
     * - 每次调用时重新计算：剩余 = 冷却秒数 - (当前时间 - 同步时间)
     *
     * 这样即使同步包间隔较长，冷却数字也会平滑倒计时，而不会卡在旧值。
     */
    private int getPointCooldownSeconds(PointMarkerData point) {
        if (point == null)
            return 0;
        int base = point.spawnCooldownSeconds;
        if (base <= 0)
            return 0;
        // Elapsed time since the last marker sync is truncated to whole seconds: a base of 10 with
        // 3,500 ms elapsed gives 10 - 3 = 7. Math.max holds the result at 0 once the cooldown has
        // run out. One sync timestamp covers all markers.
        long elapsedMs = System.currentTimeMillis() - WarClientState.getPointMarkersUpdatedAtMs();
        int elapsedSec = (int) (elapsedMs / 1000L);
        return Math.max(0, base - elapsedSec);
    }

    // 显示服务器返回的错误
    public void onSelectionFailed(String reason) {
        // The reason is wrapped as literal text, not a translation key, and the 5-second banner
        // restarts. updateButtonState then recomputes the button from the current state.
        this.errorMessage = Component.m_237113_(reason).m_130940_(ChatFormatting.RED);
        this.errorTime = System.currentTimeMillis();
        // Re-enable button if it was disabled
        if (selectButton != null) {
            updateButtonState();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 0. Background - Match Main Screen Style
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, COLOR_BG_SOLID);

        // Gradient Overlay
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_ / 4, 0xFF000000, 0x00000000);
        graphics.m_280024_(0, this.f_96544_ - this.f_96544_ / 4, this.f_96543_, this.f_96544_, 0x00000000, 0xFF000000);

        // 标题固定在屏幕顶部，放大 1.5 倍绘制
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(1.5f, 1.5f, 1.5f);
        // The 10,16 position is scaled too, so the title lands at about 15,24 on screen.
        graphics.m_280430_(f_96547_, Component.m_237110_("screen.totalwar.location", matchName.toUpperCase()), 10, 16,
                COLOR_ACCENT);
        graphics.m_280168_().m_85849_();

        // 副标题按原始大小绘制
        graphics.m_280430_(f_96547_,
                Component.m_237115_("screen.totalwar.class_select.subtitle"),
                15, 40, COLOR_POINT_NEUTRAL);

        // 3. Left Panel Background (List) - Semi-transparent
        renderLeftPanel(graphics);

        // 4. Right Panel Background (Details)
        renderRightPanel(graphics);

        // 5. Widgets (List, Button)
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // 6. Spawn Point Map (Center)
        renderSpawnMap(graphics, mouseX, mouseY);

        // 7. Player Model (Layered over)
        renderPlayerModel(graphics, mouseX, mouseY);

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);

        // Centred on the row 80 above f_96544_. The banner disappears 5000 ms after errorTime, but
        // errorMessage is only hidden, never cleared.
        if (this.errorMessage != null && System.currentTimeMillis() - errorTime < 5000) {
            int textWidth = f_96547_.m_92852_(errorMessage);
            int centerX = this.f_96543_ / 2;
            int y = this.f_96544_ - 80; // Above button

            // Backing
            graphics.m_280509_(centerX - textWidth / 2 - 4, y - 2, centerX + textWidth / 2 + 4, y + 10, 0xCC000000);
            graphics.m_280653_(f_96547_, errorMessage, centerX, y, 0xFFFF5555);
        }

        // Spawn hints use a shorter 3000 ms window on a row 20 pixels lower, so both banners can
        // appear together.
        if (this.spawnErrorMessage != null && System.currentTimeMillis() - spawnErrorTime < 3000) {
            int textWidth = f_96547_.m_92852_(spawnErrorMessage);
            int centerX = this.f_96543_ / 2;
            int y = this.f_96544_ - 60;

            graphics.m_280509_(centerX - textWidth / 2 - 4, y - 2, centerX + textWidth / 2 + 4, y + 10, 0xCC000000);
            graphics.m_280653_(f_96547_, spawnErrorMessage, centerX, y, 0xFFFF6666);
        }

        graphics.m_280168_().m_85849_();
    }

    private void renderLeftPanel(GuiGraphics graphics) {
        // The panel is 180 wide, 20 wider than the list widget. renderSpawnMap and
        // renderPlayerModel use the same 180 as the left panel end.
        int w = 180;
        graphics.m_280509_(0, 55, w, this.f_96544_ - 50, COLOR_BG_PANEL);

        // Right Border for Left Panel
        graphics.m_280509_(w, 55, w + 1, this.f_96544_ - 50, COLOR_ACCENT);
    }

    private void renderRightPanel(GuiGraphics graphics) {
        // Only render if something selected
        if (selected == null)
            return;

        int panelW = 220;
        // Width 220 with a 20-pixel margin puts the panel's left edge at f_96543_ - 240, the same
        // value the map and model use as rightPanelStart.
        int x = this.f_96543_ - panelW - 20;
        int y = 60;
        int h = this.f_96544_ - 120;

        // Panel Background
        graphics.m_280509_(x, y, x + panelW, y + h, COLOR_BG_PANEL);
        drawTechBorder(graphics, x, y, panelW, h);

        // 1. Header
        int headerX = x + 15;

        // --- 兵种名称标题 ---
        // 使用 pushPose/popPose 放大绘制，换行宽度按缩放比例折算
        float nameScale = 1.2f;
        int nameY = y + 12;
        // The wrap width is divided by the scale so lines still fit after scaling: (220 - 30) /
        // 1.2 gives 158 unscaled pixels.
        int nameMaxW = (int) ((panelW - 30) / nameScale);

        List<FormattedCharSequence> titleLines = f_96547_
                .m_92923_(Component.m_237113_(selected.name.toUpperCase()), nameMaxW);
        int nameLineStep = f_96547_.f_92710_ + 2;

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(headerX, nameY, 0f);
        graphics.m_280168_().m_85841_(nameScale, nameScale, nameScale);
        int ty = 0;
        for (FormattedCharSequence line : titleLines) {
            graphics.m_280648_(f_96547_, line, 0, ty, COLOR_ACCENT);
            ty += nameLineStep;
        }
        graphics.m_280168_().m_85849_();

        // 名称占用高度（按缩放后的像素高度估算）
        int nameBlockHeightPx = (int) (titleLines.size() * nameLineStep * nameScale);

        // 2. Limit / cost info
        int infoY = nameY + nameBlockHeightPx + 6;
        // A negative limit shows the no-limit text. Otherwise it shows the current and limit
        // counts, in red when isClassFull holds.
        String limitText = selected.limitPerTeam < 0
                ? Component.m_237115_("screen.totalwar.class_select.no_limit").getString()
                : Component.m_237110_("screen.totalwar.class_select.count", selected.currentCount, selected.limitPerTeam)
                        .getString();
        int limitColor = isClassFull(selected) ? COLOR_FULL : COLOR_TEXT_DESC;
        graphics.m_280430_(f_96547_, Component.m_237110_("screen.totalwar.class_select.limit", limitText), headerX,
                infoY, limitColor);

        Component costText = Component.m_237110_("screen.totalwar.class_select.cost", selected.cost);
        int costColor = hasEnoughCoins(selected) ? COLOR_TEXT_DESC : COLOR_FULL;
        int costWidth = f_96547_.m_92852_(costText);
        // The cost is right-aligned 15 pixels inside the panel edge by subtracting its measured
        // width.
        graphics.m_280430_(f_96547_, costText, x + panelW - costWidth - 15, infoY, costColor);

        // 3. Detailed Description (Multi-line support)
        int sepY = infoY + 12;
        graphics.m_280656_(headerX, x + panelW - 15, sepY, COLOR_OUTLINE);

        int textY = sepY + 12;
        // The description wraps at the panel width minus 30 pixels of padding and advances 12
        // pixels per line.
        List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(selected.description), panelW - 30);
        for (FormattedCharSequence line : lines) {
            graphics.m_280648_(f_96547_, line, headerX, textY, COLOR_TEXT_DESC);
            textY += 12;
        }

        // 4. Stats Preview (Bottom of Right Panel)
        int statsY = y + h - 60;
        graphics.m_280430_(f_96547_, Component.m_237115_("screen.totalwar.class_select.squad_power"), headerX, statsY,
                0xFF666666);
        drawProgressBar(graphics, headerX, statsY + 10, 100, 0.75f, COLOR_ACCENT);

        graphics.m_280430_(f_96547_, Component.m_237115_("screen.totalwar.class_select.loadout"), headerX, statsY + 25,
                0xFF666666);
        drawProgressBar(graphics, headerX, statsY + 35, 100, 0.6f, 0xFFFFCC00);
    }

    private void renderSpawnMap(GuiGraphics graphics, int mouseX, int mouseY) {
        // The map is centred in the gap between 180 and f_96543_ - 240, at most 320 wide. With
        // f_96543_ = 854 the gap is 434, centerW is max(120, 394) = 394, mapW is 320, and mapX is
        // 180 + (434 - 320) / 2 = 237.
        int leftPanelEnd = 180;
        int rightPanelStart = this.f_96543_ - 240;
        int centerW = Math.max(120, rightPanelStart - leftPanelEnd - 40);
        int mapWLocal = Math.min(320, centerW);
        int mapHLocal = 150;
        int mapXLocal = leftPanelEnd + (rightPanelStart - leftPanelEnd - mapWLocal) / 2;
        int mapYLocal = 72;

        // Stored in fields so m_6375_ hit-tests against the rectangle drawn last.
        mapX = mapXLocal;
        mapY = mapYLocal;
        mapW = mapWLocal;
        mapH = mapHLocal;

        // 在 3D 预览之前绘制地图
        graphics.m_280509_(mapX, mapY, mapX + mapW, mapY + mapH, COLOR_MAP_BG);
        graphics.m_280637_(mapX, mapY, mapW, mapH, COLOR_MAP_BORDER);

        graphics.m_280653_(f_96547_, Component.m_237115_("screen.totalwar.class_select.spawn_points"),
                mapX + mapW / 2, mapY - 14, COLOR_ACCENT);
        graphics.m_280656_(mapX + 4, mapX + mapW - 4, mapY - 2, 0x55223344);

        // Without world bounds only placeholder text is drawn. Clicks inside the map are still
        // consumed by m_6375_ but select nothing.
        if (!WarClientState.hasWorldBounds()) {
            graphics.m_280653_(f_96547_, Component.m_237115_("screen.totalwar.class_select.no_map_data"),
                    mapX + mapW / 2, mapY + mapH / 2 - 4, 0xFF777777);
            return;
        }

        // A chosen point that no longer appears in the markers falls back to the base here,
        // checked on every frame.
        if (!selectedSpawnBase) {
            if (findPointById(selectedSpawnPointId) == null) {
                selectedSpawnBase = true;
                selectedSpawnPointId = "";
            }
        }

        double minX = WarClientState.getSlotMinX();
        double minZ = WarClientState.getSlotMinZ();
        double maxX = WarClientState.getSlotMaxX();
        double maxZ = WarClientState.getSlotMaxZ();
        // Clamping both ranges to at least 1 block avoids division by zero when the bounds
        // collapse to a line or a point.
        double rangeX = Math.max(1.0, maxX - minX);
        double rangeZ = Math.max(1.0, maxZ - minZ);

        // Light grid for readability.
        int gridColor = 0x33223344;
        for (int gx = 1; gx < 4; gx++) {
            int x = mapX + (mapW * gx / 4);
            graphics.m_280315_(x, mapY, mapY + mapH, gridColor);
        }
        for (int gz = 1; gz < 3; gz++) {
            int y = mapY + (mapH * gz / 3);
            graphics.m_280656_(mapX, mapX + mapW, y, gridColor);
        }

        PointMarkerData hovered = null;
        // Hover uses a squared distance of 64, i.e. within 8 pixels. Because the test is <=, a
        // later marker at the same distance takes the hover.
        double bestDist = 64.0;
        if (mouseX >= mapX && mouseX <= mapX + mapW && mouseY >= mapY && mouseY <= mapY + mapH) {
            for (PointMarkerData point : WarClientState.getPointMarkers()) {
                if (point == null)
                    continue;
                // World X and Z map linearly onto the rectangle: with minX 0, maxX 200 and mapW
                // 320, a point at x 50 lands 80 pixels right of mapX.
                int px = mapX + (int) ((point.x - minX) / rangeX * mapW);
                int pz = mapY + (int) ((point.z - minZ) / rangeZ * mapH);
                double dx = mouseX - px;
                double dz = mouseY - pz;
                double dist = dx * dx + dz * dz;
                if (dist <= bestDist) {
                    bestDist = dist;
                    hovered = point;
                }
            }
        }

        long time = System.currentTimeMillis();
        // pulse swings between 0 and 1 with a period of about 1.9 seconds (2π × 300 ms), growing
        // the selected ring by up to 2 pixels.
        float pulse = 0.5f + 0.5f * (float) Math.sin(time / 300.0);

        for (PointMarkerData point : WarClientState.getPointMarkers()) {
            if (point == null)
                continue;
            int px = mapX + (int) ((point.x - minX) / rangeX * mapW);
            int pz = mapY + (int) ((point.z - minZ) / rangeZ * mapH);
            boolean ownedByTeam = team != Team.NEUTRAL && point.owner == team;
            boolean fullyCaptured = (team == Team.A && point.progress >= 99.9)
                    || (team == Team.B && point.progress <= -99.9);

            // Dynamic Color based on Progress (-100 to 100)
            int color = COLOR_POINT_NEUTRAL;
            // Progress is clamped to ±100. Values within ±0.5 stay neutral grey; positive values
            // fade toward red and negative ones toward blue in proportion, e.g. 50 gives a half
            // blend.
            float prog = (float) Math.max(-100.0, Math.min(100.0, point.progress));

            if (prog > 0.5f) {
                // Neutral to Red (Attacking A)
                float t = prog / 100.0f;
                color = lerpColor(COLOR_POINT_NEUTRAL, 0xFFFF6666, t);
            } else if (prog < -0.5f) {
                // Neutral to Blue (Attacking B)
                float t = (-prog) / 100.0f;
                color = lerpColor(COLOR_POINT_NEUTRAL, 0xFF6FB2FF, t);
            }

            // Ownership by the viewer's team replaces the blend with that team's full colour;
            // points the other team owns keep the progress colour.
            if (ownedByTeam) {
                color = (point.owner == Team.A) ? 0xFFFF6666 : 0xFF6FB2FF;
            }

            boolean selectedPoint = point.id != null && point.id.equalsIgnoreCase(selectedSpawnPointId);
            boolean isHover = hovered != null && point == hovered;

            // 选中和悬停的据点画得稍大
            int size = selectedPoint ? 7 : (isHover ? 6 : 5);
            graphics.m_280509_(px - size / 2, pz - size / 2, px + size / 2 + 1, pz + size / 2 + 1, color);

            // Only one ring is drawn per marker: the selected ring first, then the fixed ring for
            // the team's fully captured points, then the hover ring.
            if (selectedPoint) {
                int ring = 12 + (int) (pulse * 2);
                graphics.m_280637_(px - ring / 2, pz - ring / 2, ring + 1, ring + 1, COLOR_POINT_SELECTED);
            } else if (ownedByTeam && fullyCaptured) {
                graphics.m_280637_(px - 8, pz - 8, 17, 17, 0xAAFFFFFF);
            } else if (isHover) {
                graphics.m_280637_(px - 7, pz - 7, 15, 15, 0xAAFFFFFF);
            }

            String icon = "?";
            if (point.owner == Team.A)
                icon = "A";
            else if (point.owner == Team.B)
                icon = "B";
            int iw = f_96547_.m_92895_(icon);
            graphics.m_280488_(f_96547_, icon, px - iw / 2, pz - 4, 0xFFFFFFFF);

            // Remaining cooldown seconds are drawn above the marker only while greater than zero.
            int cd = getPointCooldownSeconds(point);
            if (cd > 0) {
                String text = String.valueOf(cd);
                int w = f_96547_.m_92895_(text);
                graphics.m_280488_(f_96547_, text, px - w / 2, pz - 14, COLOR_POINT_COOLDOWN);
            }
        }

        // Base marker — always drawn on top of flags, solid square
        if (team == Team.A || team == Team.B) {
            double bx = team == Team.A ? WarClientState.getBaseAX() : WarClientState.getBaseBX();
            double bz = team == Team.A ? WarClientState.getBaseAZ() : WarClientState.getBaseBZ();
            int px = mapX + (int) ((bx - minX) / rangeX * mapW);
            int pz = mapY + (int) ((bz - minZ) / rangeZ * mapH);
            graphics.m_280509_(px - 4, pz - 4, px + 5, pz + 5, 0xFFFFFFFF);
            if (selectedSpawnBase) {
                graphics.m_280637_(px - 7, pz - 7, 15, 15, 0xFFFFFFFF);
            }
        }

        Component spawnText = Component.m_237115_("screen.totalwar.class_select.spawn_base");
        if (!selectedSpawnBase && !selectedSpawnPointId.isBlank()) {
            PointMarkerData selectedPoint = findPointById(selectedSpawnPointId);
            // Falls back to the raw id when the point has no usable name.
            String name = selectedPoint != null && selectedPoint.name != null && !selectedPoint.name.isBlank()
                    ? selectedPoint.name
                    : selectedSpawnPointId;
            spawnText = Component.m_237110_("screen.totalwar.class_select.spawn_point", name.toUpperCase());
        }
        graphics.m_280653_(f_96547_, spawnText, mapX + mapW / 2, mapY + mapH + 6, 0xFFCCCCCC);
    }

    private int lerpColor(int c1, int c2, float t) {
        // Each RGB channel is blended linearly with full alpha forced, dropping both inputs'
        // alpha; t is clamped to 0..1. Grey 0xFF888888 toward 0xFFFF6666 at t 0.5 gives red 136 +
        // 119 × 0.5 = 195 and green and blue 136 − 34 × 0.5 = 119, i.e. 0xFFC37777.
        t = Math.max(0, Math.min(1, t));
        int r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;

        int r = (int) (r1 + (r2 - r1) * t);
        int g = (int) (g1 + (g2 - g1) * t);
        int b = (int) (b1 + (b2 - b1) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private void renderPlayerModel(GuiGraphics graphics, int mouseX, int mouseY) {
        // The model stands centred in the gap between the side panels, with its feet 5 pixels
        // above bottomLimit. It uses mapY and mapH from the renderSpawnMap call made just before
        // it in the same frame.
        LivingEntity target = dummyPlayer != null ? dummyPlayer : this.f_96541_.f_91074_;
        if (target == null)
            return;

        // 动态计算居中位置
        int leftPanelEnd = 180;
        int rightPanelStart = this.f_96543_ - 240;

        // Horizontal center of the gap between the side panels
        int centerX = leftPanelEnd + (rightPanelStart - leftPanelEnd) / 2;

        // Vertical Bounds Calculation
        // Top limit: below the Map area
        // Bottom limit: above the footer

        int topLimit = mapY + mapH + 10; // Below Map (mapY + mapH) + gap
        int bottomLimit = this.f_96544_ - 50; // Above Bottom Border/Footer (approx)

        int availableHeight = bottomLimit - topLimit;

        // If not enough space, skip
        if (availableHeight <= 30)
            return;

        // Anchor Point (Feet)
        int centerY = bottomLimit - 5; // Slightly above the bottom limit for feet

        // Scale: Make it prominent but fit
        // Note: scale unit is "pixels per block". Player is ~1.8 blocks.
        // If availableHeight is constrained, we shrink scale.
        int scale = Math.min(110, (int) (availableHeight * 0.42f));

        // Calculate Eye Height for projection
        float eyeHeightOffset = scale * 0.9f;

        // Mouse coordinate transformation
        // We want mouse logic relative to head.
        // Projection target is (centerX, centerY - eyeHeightOffset).
        // We pass mouse coordinates relative to that point, so the model looks at
        // cursor correctly regardless of distance.
        float lookX = (float) centerX - mouseX;
        // Measured from the eye point 0.9 × scale above the feet, so a cursor level with the head
        // gives lookY near 0.
        float lookY = (centerY - eyeHeightOffset) - mouseY;

        // Crucial: Save and reset state
        graphics.m_280168_().m_85836_();

        // Push Z layer to be on top of UI panels but below tooltips
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 250.0F);

        // Ensure depth test is ON for 3D model
        RenderSystem.enableDepthTest();

        // Draw entity
        InventoryScreen.m_274545_(graphics, centerX, centerY, scale, lookX, lookY, target);

        // Restore state
        RenderSystem.disableDepthTest();

        graphics.m_280168_().m_85849_();
    }

    /**
     * Adds 5-pixel accent ticks at the top-left and bottom-right corners; the bottom-right ticks
     * sit at offsets x + w and y + h.
     */
    private void drawTechBorder(GuiGraphics graphics, int x, int y, int w, int h) {
        // Simple border
        graphics.m_280637_(x, y, w, h, COLOR_OUTLINE);

        // Corners effect
        int len = 5;
        int cornerColor = COLOR_ACCENT;

        // Top-Left
        graphics.m_280509_(x, y, x + len, y + 1, cornerColor);
        graphics.m_280509_(x, y, x + 1, y + len, cornerColor);

        // Bottom-Right
        graphics.m_280509_(x + w - len, y + h, x + w, y + h + 1, cornerColor);
        graphics.m_280509_(x + w, y + h - len, x + w + 1, y + h + 1, cornerColor);
    }

    private void drawProgressBar(GuiGraphics graphics, int x, int y, int w, float progress, int color) {
        graphics.m_280509_(x, y, x + w, y + 4, 0xFF222222);
        // Fills w × progress pixels, truncated, over a dark 4-pixel-high track, e.g. 0.75 of 100
        // fills 75.
        graphics.m_280509_(x, y, x + (int) (w * progress), y + 4, color);
    }

    @Override
    public void m_86600_() {
        // Running updateButtonState on every call keeps the button in step with state that changes
        // without input, such as the coin balance, point ownership or a cooldown reaching zero.
        super.m_86600_();
        // Continuously check if button should be enabled (e.g. if points just got
        // captured)
        updateButtonState();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Left clicks inside the last drawn map rectangle are consumed here and never reach the
        // widgets; other clicks go to super. The base is tested first, within 6 pixels (squared
        // distance 36), and wins over any point beneath it; otherwise the nearest point within 6
        // pixels is tried.
        if (button == 0 && mapW > 0 && mapH > 0
                && mouseX >= mapX && mouseX <= mapX + mapW
                && mouseY >= mapY && mouseY <= mapY + mapH) {
            if (!WarClientState.hasWorldBounds()) {
                return true;
            }

            double minX = WarClientState.getSlotMinX();
            double minZ = WarClientState.getSlotMinZ();
            double maxX = WarClientState.getSlotMaxX();
            double maxZ = WarClientState.getSlotMaxZ();
            double rangeX = Math.max(1.0, maxX - minX);
            double rangeZ = Math.max(1.0, maxZ - minZ);

            boolean selectedAny = false;
            if (team == Team.A || team == Team.B) {
                double bx = team == Team.A ? WarClientState.getBaseAX() : WarClientState.getBaseBX();
                double bz = team == Team.A ? WarClientState.getBaseAZ() : WarClientState.getBaseBZ();
                int px = mapX + (int) ((bx - minX) / rangeX * mapW);
                int pz = mapY + (int) ((bz - minZ) / rangeZ * mapH);
                double dx = mouseX - px;
                double dz = mouseY - pz;
                if (dx * dx + dz * dz <= 36.0) {
                    selectedSpawnBase = true;
                    selectedSpawnPointId = "";
                    selectedAny = true;
                }
            }

            if (!selectedAny) {
                PointMarkerData best = null;
                double bestDist = 36.0;
                for (PointMarkerData point : WarClientState.getPointMarkers()) {
                    if (point == null)
                        continue;
                    int px = mapX + (int) ((point.x - minX) / rangeX * mapW);
                    int pz = mapY + (int) ((point.z - minZ) / rangeZ * mapH);
                    double dx = mouseX - px;
                    double dz = mouseY - pz;
                    double dist = dx * dx + dz * dz;
                    if (dist <= bestDist) {
                        bestDist = dist;
                        best = point;
                    }
                }

                if (best != null) {
                    // A point that fails the rules leaves the current spawn choice unchanged and
                    // only sets the 3-second hint naming the rule that failed.
                    if (isSpawnPointSelectable(best)) {
                        selectedSpawnBase = false;
                        selectedSpawnPointId = best.id == null ? "" : best.id;
                    } else {
                        spawnErrorMessage = getSpawnPointUnavailableReason(best);
                        spawnErrorTime = System.currentTimeMillis();
                    }
                }
            }
            // Runs for every consumed map click, even one that hits nothing, so the label matches
            // the current spawn choice.
            updateButtonState();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Block ESC (256) specifically
        if (keyCode == 256) {
            return true;
        }
        // Allow other keys to be processed by super
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
