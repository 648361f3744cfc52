/*
 * Builds and drives a client screen for one plot map slot, chosen by mapId: it asks the server for
 * the slot's detail, shows a scaled map preview with base and point markers, and lets the user
 * place a cursor on that preview to set team bases or add points. Detail is not returned by the
 * request but read back from WarClientState, and the screen adopts it only when its slot mapId
 * matches. On adoption the point list is refreshed and the preview texture is rebuilt from the
 * colour array. Most edits go out as a PlotActionPacket followed by a fresh
 * RequestPlotDetailPacket so the shown data catches up. The layout fields computed in m_7856_ are
 * reused by all drawing and hit-testing code, so that method must run before drawing or clicks.
 */
package org.jaltavex.TotalWar.client.screen;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jaltavex.TotalWar.client.WarClientState;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.PlotDetailData;
import org.jaltavex.TotalWar.net.data.PlotPointData;
import org.jaltavex.TotalWar.net.packet.PlotActionPacket;
import org.jaltavex.TotalWar.net.packet.RequestPlotDetailPacket;

public class WarPlotDetailScreen extends Screen {
    /**
     * Drawn 4 pixels larger than the preview on every side, as a frame behind it.
     */
    private static final ResourceLocation MAP_BG = new ResourceLocation("minecraft", "textures/map/map_background.png");

    private final String mapId;
    /**
     * Latest detail for this slot. It may be null until a reply has been read, and every reader
     * checks for that.
     */
    private PlotDetailData detail;
    /**
     * Set on the first run of m_7856_ so that later runs do not send the detail request again.
     */
    private boolean requested;

    private int mapX;
    private int mapY;
    private int mapSize;
    private int panelY;
    private int panelHeight;
    private int infoPanelX;
    private int infoPanelWidth;
    private int pointsPanelX;
    private int pointsPanelWidth;
    private int pointFieldX;
    private int pointFieldY;
    private int pointLabelY;
    /**
     * Both stay -1 unless the list widgets are built. renderHeaders uses -1 to skip their
     * captions.
     */
    private int pointListTop = -1;
    private int mapListTop = -1;

    /**
     * Cursor position in slot units, from 0 up to the slot's sizeX or sizeZ, not in screen pixels.
     * hasCursor gates both the base and the point actions.
     */
    private double cursorX;
    private double cursorZ;
    private boolean hasCursor;

    private EditBox pointIdField;
    private EditBox pointNameField;
    private EditBox radiusField;
    private EditBox yField;

    private WarMapListWidget mapList;
    /**
     * Id picked in the map list. While it is empty, the replace button does nothing.
     */
    private String selectedMapId = "";
    private WarPlotPointListWidget pointList;
    private DynamicTexture mapTexture;
    private ResourceLocation mapTextureId;
    /**
     * Hash of the last colour array written into the texture, so an unchanged array skips the
     * per-pixel rewrite.
     */
    private int mapColorsHash = 0;

    public WarPlotDetailScreen(String mapId) {
        super(Component.m_237115_("screen.totalwar.plot_detail"));
        // A null id becomes an empty string, so packets, the texture name and the case-insensitive
        // match in m_86600_ never see null.
        this.mapId = mapId == null ? "" : mapId;
    }

    @Override
    protected void m_7856_() {
        // Takes whatever detail is cached, whichever map it belongs to. Drawing uses it until
        // m_86600_ replaces it with one whose slot matches mapId.
        detail = WarClientState.getPlotDetail();
        if (!requested) {
            requested = true;
            WarNetwork.sendToServer(new RequestPlotDetailPacket(mapId));
        }
        int padding = 16;
        int top = 56;
        int bottom = this.f_96544_ - 60;
        int availableHeight = Math.max(160, bottom - top);

        // Example on an 854x480 screen: availableHeight = max(160, 420-56) = 364 and maxMapByWidth
        // = (854-48)/3 = 268. That gives mapSize = min(260, min(324, 268)) = 260, so the preview
        // is capped at 260 and never drops below 120.
        int maxMapByWidth = Math.max(120, (this.f_96543_ - padding * 3) / 3);
        mapSize = Math.max(120, Math.min(260, Math.min(availableHeight - 40, maxMapByWidth)));
        mapX = padding + 10;
        mapY = top + 14;

        panelY = top;
        panelHeight = availableHeight;
        int panelX = mapX + mapSize + padding;
        // The right-hand area takes what is left, but is at least 260 wide. At 854 wide, panelX =
        // 26+260+16 = 302 and panelWidth = 536, split 262 and 262 around the 12-pixel gap.
        int panelWidth = Math.max(260, this.f_96543_ - panelX - padding);

        int columnGap = 12;
        infoPanelWidth = Math.max(200, (panelWidth - columnGap) / 2);
        pointsPanelWidth = panelWidth - infoPanelWidth - columnGap;
        // Narrow screens shrink the info column instead. At 640 wide, panelWidth = 385, the info
        // column gets 200 and points would get 173. Points is therefore raised to 180 and info
        // drops to 193.
        if (pointsPanelWidth < 180) {
            pointsPanelWidth = 180;
            infoPanelWidth = Math.max(180, panelWidth - pointsPanelWidth - columnGap);
        }
        infoPanelX = panelX;
        pointsPanelX = panelX + infoPanelWidth + columnGap;

        pointFieldX = pointsPanelX + 10;
        pointFieldY = panelY + 24;
        // Each caption sits at the top of its 32-pixel row, with the box 10 pixels below.
        // renderHeaders relies on this spacing, using offsets 0, 32, 64 and 96.
        pointLabelY = pointFieldY;
        int fieldWidth = Math.max(120, pointsPanelWidth - 20);
        pointIdField = new EditBox(this.f_96547_, pointFieldX, pointFieldY + 10, fieldWidth, 18,
                Component.m_237115_("field.totalwar.point_id"));
        pointIdField.m_94199_(24);
        this.m_142416_(pointIdField);
        pointFieldY += 32;

        pointNameField = new EditBox(this.f_96547_, pointFieldX, pointFieldY + 10, fieldWidth, 18,
                Component.m_237115_("field.totalwar.point_name"));
        pointNameField.m_94199_(64);
        this.m_142416_(pointNameField);
        pointFieldY += 32;

        radiusField = new EditBox(this.f_96547_, pointFieldX, pointFieldY + 10, Math.min(120, fieldWidth), 18,
                Component.m_237115_("field.totalwar.radius"));
        // These defaults match the fallbacks the send methods pass to parseDouble: 8 for radius
        // and 64 for Y.
        radiusField.m_94144_("8");
        radiusField.m_94199_(6);
        this.m_142416_(radiusField);
        pointFieldY += 32;

        yField = new EditBox(this.f_96547_, pointFieldX, pointFieldY + 10, Math.min(120, fieldWidth), 18,
                Component.m_237115_("field.totalwar.y"));
        yField.m_94144_("64");
        yField.m_94199_(6);
        this.m_142416_(yField);

        int infoButtonX = infoPanelX + 10;
        // Buttons start 110 pixels below the first field row, which leaves room for the info lines
        // drawn from panelY+6. Button rows are 28 apart.
        int infoButtonY = panelY + 24 + 110;
        // Wide info panels get 120-pixel buttons. Narrower ones use the panel width less 20,
        // capped at 160. The second column is right-aligned with a 10-pixel margin.
        int buttonWidth = infoPanelWidth >= 240 ? 120 : Math.min(160, infoPanelWidth - 20);
        int secondColX = infoPanelX + infoPanelWidth - buttonWidth - 10;
        this.m_142416_(new WarPanelButton(infoButtonX, infoButtonY, buttonWidth, 20,
                Component.m_237115_("button.totalwar.set_base_a"), button -> sendBaseAction("A"),
                0xFF3A2A2A, 0xFF4D3333, 0xFF6A3D3D, 0xFFF0DADA));
        this.m_142416_(new WarPanelButton(secondColX, infoButtonY, buttonWidth, 20,
                Component.m_237115_("button.totalwar.set_base_b"), button -> sendBaseAction("B"),
                0xFF24314A, 0xFF2E3C58, 0xFF3A4D72, 0xFFDDE6F6));
        infoButtonY += 28;
        this.m_142416_(new WarPanelButton(infoButtonX, infoButtonY, buttonWidth, 20,
                Component.m_237115_("button.totalwar.update_slot"), button -> {
                    // The slot actions carry only mapId. The other packet fields are left blank or
                    // zero.
                    WarNetwork.sendToServer(new PlotActionPacket(PlotActionPacket.ActionType.UPDATE_SLOT,
                            mapId, "", "", "", 0.0, 0.0, 0.0, 0.0, ""));
                    WarNetwork.sendToServer(new RequestPlotDetailPacket(mapId));
                }, 0xFF263446, 0xFF31445C, 0xFF4A5B72, 0xFFE9F1FF));
        this.m_142416_(new WarPanelButton(secondColX, infoButtonY, buttonWidth, 20,
                Component.m_237115_("button.totalwar.regenerate"), button -> {
                    WarNetwork.sendToServer(new PlotActionPacket(PlotActionPacket.ActionType.REGENERATE_SLOT,
                            mapId, "", "", "", 0.0, 0.0, 0.0, 0.0, ""));
                    WarNetwork.sendToServer(new RequestPlotDetailPacket(mapId));
                }, 0xFF3E2B23, 0xFF4A332B, 0xFF5C3B30, 0xFFF5E0D5));
        infoButtonY += 28;
        this.m_142416_(new WarPanelButton(infoButtonX, infoButtonY, buttonWidth, 20,
                Component.m_237115_("button.totalwar.delete_slot"), button -> {
                    WarNetwork.sendToServer(new PlotActionPacket(PlotActionPacket.ActionType.DELETE_SLOT,
                            mapId, "", "", "", 0.0, 0.0, 0.0, 0.0, ""));
                    // After deleting, the screen goes straight back to the list rather than asking
                    // for this slot's detail again.
                    Minecraft.m_91087_().m_91152_(new WarPlotListScreen());
                }, 0xFF3C1E1E, 0xFF502626, 0xFF6A3030, 0xFFF6D9D9));
        this.m_142416_(new WarPanelButton(secondColX, infoButtonY, buttonWidth, 20,
                Component.m_237115_("button.totalwar.replace_map"), button -> {
                    if (selectedMapId == null || selectedMapId.isBlank()) {
                        return;
                    }
                    WarNetwork.sendToServer(new PlotActionPacket(PlotActionPacket.ActionType.REPLACE_SLOT,
                            mapId, selectedMapId, "", "", 0.0, 0.0, 0.0, 0.0, ""));
                    // Replacing opens a new screen for the chosen map id, so later edits target
                    // that id rather than this screen's mapId.
                    WarNetwork.sendToServer(new RequestPlotDetailPacket(selectedMapId));
                    Minecraft.m_91087_().m_91152_(new WarPlotDetailScreen(selectedMapId));
                }, 0xFF2B2E3A, 0xFF343949, 0xFF40485E, 0xFFE3E8F2));

        // pointFieldY now holds the Y row, so these buttons start 40 pixels below it, under the
        // last box.
        int pointButtonsY = pointFieldY + 40;
        this.m_142416_(new WarPanelButton(pointFieldX, pointButtonsY, fieldWidth, 20,
                Component.m_237115_("button.totalwar.add_update_point"), button -> sendPointAction(),
                0xFF2E2E1E, 0xFF3A3A25, 0xFF4B4B2F, 0xFFF2F2D0));
        pointButtonsY += 28;
        this.m_142416_(new WarPanelButton(pointFieldX, pointButtonsY, fieldWidth, 20,
                Component.m_237115_("button.totalwar.delete_point"), button -> {
                    // Deletion needs only the id text. Unlike adding, it does not require a placed
                    // cursor.
                    String pointId = pointIdField == null ? "" : pointIdField.m_94155_();
                    if (pointId == null || pointId.isBlank()) {
                        return;
                    }
                    WarNetwork.sendToServer(new PlotActionPacket(PlotActionPacket.ActionType.DELETE_POINT,
                            mapId, "", pointId, "", 0.0, 0.0, 0.0, 0.0, ""));
                    WarNetwork.sendToServer(new RequestPlotDetailPacket(mapId));
                }, 0xFF3A2E1E, 0xFF4A3B25, 0xFF5C4A2F, 0xFFF2E2C8));

        int listBottom = this.f_96544_ - 60;
        int listHeight = listBottom - panelY;
        // The lists are built only when there is enough vertical room. Otherwise both stay null,
        // and the tick and header code skip them.
        if (panelWidth > 220 && listHeight > 120) {
            pointListTop = pointButtonsY + 34;
            // Height is held between 80 and 120. Rows are 28 pixels tall, and the first row starts
            // 18 pixels below the caption.
            int pointListHeight = Math.min(120, Math.max(80, listBottom - pointListTop - 10));
            pointList = new WarPlotPointListWidget(this.f_96541_, pointsPanelWidth - 20, this.f_96544_,
                    pointListTop + 18, pointListTop + pointListHeight - 8, 28, point -> {
                        if (point == null) {
                            return;
                        }
                        if (pointIdField != null) {
                            pointIdField.m_94144_(point.id == null ? "" : point.id);
                        }
                        if (pointNameField != null) {
                            pointNameField.m_94144_(point.name == null ? "" : point.name);
                        }
                        if (radiusField != null) {
                            radiusField.m_94144_(String.valueOf((int) Math.round(point.radius)));
                        }
                        if (yField != null) {
                            yField.m_94144_(String.valueOf((int) Math.round(point.y)));
                        }
                        cursorX = point.x;
                        cursorZ = point.z;
                        hasCursor = true;
                    });
            pointList.m_93507_(pointsPanelX + 6);
            if (detail != null && detail.points != null) {
                pointList.setPoints(detail.points);
            }
            this.m_142416_(pointList);

            // The map list occupies the bottom 110 pixels of the info column, below the action
            // buttons.
            mapListTop = panelY + panelHeight - 110;
            mapList = new WarMapListWidget(this.f_96541_, infoPanelWidth - 20, this.f_96544_,
                    mapListTop + 18, listBottom - 8, 28, id -> selectedMapId = id);
            mapList.m_93507_(infoPanelX + 6);
            mapList.setMaps(WarClientState.getPlotMaps());
            this.m_142416_(mapList);
        }

        int bottomButtonWidth = 140;
        int buttonYBottom = this.f_96544_ - 26;
        // Two 140-wide buttons sit 6 pixels either side of the screen centre.
        this.m_142416_(new WarPanelButton(this.f_96543_ / 2 - bottomButtonWidth - 6, buttonYBottom,
                bottomButtonWidth, 20, Component.m_237115_("button.totalwar.back"),
                button -> Minecraft.m_91087_().m_91152_(new WarPlotListScreen()),
                0xFF1C1F26, 0xFF252A33, 0xFF333A46, 0xFFD5D7DC));
        this.m_142416_(new WarPanelButton(this.f_96543_ / 2 + 6, buttonYBottom,
                bottomButtonWidth, 20, Component.m_237115_("button.totalwar.refresh"),
                button -> WarNetwork.sendToServer(new RequestPlotDetailPacket(mapId)),
                0xFF1C1F26, 0xFF252A33, 0xFF333A46, 0xFFD5D7DC));
    }

    @Override
    public void m_86600_() {
        // Only a cached detail whose slot mapId equals this screen's id, ignoring case, is taken.
        // Replies for other maps are left alone.
        PlotDetailData latest = WarClientState.getPlotDetail();
        if (latest != null && latest.slot != null && latest.slot.mapId != null
                && latest.slot.mapId.equalsIgnoreCase(mapId)) {
            this.detail = latest;
            if (pointList != null && latest.points != null) {
                pointList.setPoints(latest.points);
            }
            // This runs after detail is replaced, because it reads the colours from detail.
            updateMapTextureIfNeeded();
            // Y is filled with the slot's minY only when the box is empty, so a typed value is
            // kept.
            if (yField != null && (yField.m_94155_() == null || yField.m_94155_().isBlank())) {
                yField.m_94144_(String.valueOf(latest.minY));
            }
        }
        if (pointIdField != null) {
            pointIdField.m_94120_();
        }
        if (pointNameField != null) {
            pointNameField.m_94120_();
        }
        if (radiusField != null) {
            radiusField.m_94120_();
        }
        if (yField != null) {
            yField.m_94120_();
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A button-0 press inside the preview sets the cursor and is consumed. Any other press
        // goes to super.
        if (button == 0 && insideMap(mouseX, mouseY)) {
            // The press is converted to a 0..1 fraction of the preview, then to slot units. For
            // example, with mapSize 260 and sizeX 256, a press 130 pixels right of mapX gives 0.5
            // * 256 = 128.
            double localX = (mouseX - mapX) / mapSize;
            double localZ = (mouseY - mapY) / mapSize;
            int sizeX = getMapSizeX();
            int sizeZ = getMapSizeZ();
            // The clamp keeps results within 0..size, even at the edges that insideMap counts as
            // inside.
            cursorX = clamp(localX * sizeX, 0.0, sizeX);
            cursorZ = clamp(localZ * sizeZ, 0.0, sizeZ);
            hasCursor = true;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order matters: panels first, then map, info and captions, and super last so that
        // whatever it draws lands on top.
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("screen.totalwar.brand"),
                this.f_96543_ / 2, 12, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("screen.totalwar.plot_detail.subtitle"),
                this.f_96543_ / 2, 26, 0xBFD1E8);
        renderPanels(graphics);
        renderMap(graphics);
        renderInfo(graphics);
        renderHeaders(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderHeaders(GuiGraphics graphics) {
        if (pointListTop >= 0) {
            graphics.m_280430_(this.f_96547_,
                    Component.m_237115_("screen.totalwar.plot_detail.points"),
                    pointsPanelX + 10, pointListTop + 4, 0xCFC29A);
        }
        if (mapListTop >= 0) {
            graphics.m_280430_(this.f_96547_,
                    Component.m_237115_("screen.totalwar.plot_detail.replace_with_map"),
                    infoPanelX + 10, mapListTop + 4, 0xBFD1E8);
        }

        // The four field captions are drawn on every call, whether or not the lists exist.
        graphics.m_280430_(this.f_96547_,
                Component.m_237115_("screen.totalwar.plot_detail.point_id"),
                pointFieldX, pointLabelY, 0xAAB3C0);
        graphics.m_280430_(this.f_96547_,
                Component.m_237115_("screen.totalwar.plot_detail.point_name"),
                pointFieldX, pointLabelY + 32, 0xAAB3C0);
        graphics.m_280430_(this.f_96547_,
                Component.m_237115_("screen.totalwar.plot_detail.radius"),
                pointFieldX, pointLabelY + 64, 0xAAB3C0);
        graphics.m_280430_(this.f_96547_,
                Component.m_237115_("screen.totalwar.plot_detail.y"),
                pointFieldX, pointLabelY + 96, 0xAAB3C0);
    }

    private void renderPanels(GuiGraphics graphics) {
        int leftX = mapX - 10;
        // These are translucent fills: the map column with alpha 0x33 and the two right columns
        // with 0x22. All three span panelY to panelY+panelHeight.
        graphics.m_280509_(leftX, panelY, leftX + mapSize + 20, panelY + panelHeight, 0x33101820);
        graphics.m_280509_(infoPanelX, panelY, infoPanelX + infoPanelWidth, panelY + panelHeight, 0x22101820);
        graphics.m_280509_(pointsPanelX, panelY, pointsPanelX + pointsPanelWidth, panelY + panelHeight, 0x22101820);
    }

    private void renderMap(GuiGraphics graphics) {
        if (mapSize <= 0) {
            return;
        }
        graphics.m_280430_(this.f_96547_,
                Component.m_237115_("screen.totalwar.plot_detail.map_preview"),
                mapX, mapY - 14, 0xAAB3C0);
        // Layers go frame texture, then solid fill, then the slot's own texture once one has been
        // built. Without a texture, a dark square still shows.
        drawScaledTexture(graphics, MAP_BG, mapX - 4, mapY - 4, mapSize + 8, mapSize + 8);
        graphics.m_280509_(mapX, mapY, mapX + mapSize, mapY + mapSize, 0xFF1D2433);
        if (mapTextureId != null) {
            drawScaledTexture(graphics, mapTextureId, mapX, mapY, mapSize, mapSize);
        }

        if (detail != null) {
            drawBases(graphics);
            drawPoints(graphics);
        }

        if (hasCursor) {
            // This is the inverse of the click conversion: 128 of 256 on a 260-pixel preview lands
            // 130 pixels in. The two fills draw a 7-pixel cross centred on that pixel.
            int cx = mapX + (int) Math.round(cursorX / Math.max(1, getMapSizeX()) * mapSize);
            int cz = mapY + (int) Math.round(cursorZ / Math.max(1, getMapSizeZ()) * mapSize);
            graphics.m_280509_(cx - 3, cz, cx + 4, cz + 1, 0xFFFFFFFF);
            graphics.m_280509_(cx, cz - 3, cx + 1, cz + 4, 0xFFFFFFFF);
        }
    }

    private void drawBases(GuiGraphics graphics) {
        if (detail == null) {
            return;
        }
        if (detail.baseA != null && detail.baseA.set) {
            // Base A is drawn red and base B blue. A base is drawn only when its set flag is true.
            drawMarker(graphics, detail.baseA.x, detail.baseA.z, 0xFFD24545);
            drawMarkerLabel(graphics, detail.baseA.x, detail.baseA.z, "A", 0xFFD24545);
        }
        if (detail.baseB != null && detail.baseB.set) {
            drawMarker(graphics, detail.baseB.x, detail.baseB.z, 0xFF3E6BD8);
            drawMarkerLabel(graphics, detail.baseB.x, detail.baseB.z, "B", 0xFF3E6BD8);
        }
    }

    private void drawPoints(GuiGraphics graphics) {
        if (detail == null || detail.points == null) {
            return;
        }
        for (PlotPointData point : detail.points) {
            // Every point gets a yellow marker, and only named points get a label.
            drawMarker(graphics, point.x, point.z, 0xFFE0C54C);
            if (point.name != null && !point.name.isBlank()) {
                drawMarkerLabel(graphics, point.x, point.z, point.name, 0xFFE0C54C);
            }
        }
    }

    private void drawMarker(GuiGraphics graphics, double localX, double localZ, int color) {
        int sizeX = getMapSizeX();
        int sizeZ = getMapSizeZ();
        if (sizeX <= 0 || sizeZ <= 0) {
            return;
        }
        // This uses the same slot-to-pixel mapping as the cursor. The fill covers px-2 to px+3, a
        // 5x5 square centred on the point.
        int px = mapX + (int) Math.round((localX / sizeX) * mapSize);
        int pz = mapY + (int) Math.round((localZ / sizeZ) * mapSize);
        graphics.m_280509_(px - 2, pz - 2, px + 3, pz + 3, color);
    }

    private void drawMarkerLabel(GuiGraphics graphics, double localX, double localZ, String label, int color) {
        int sizeX = getMapSizeX();
        int sizeZ = getMapSizeZ();
        if (sizeX <= 0 || sizeZ <= 0) {
            return;
        }
        if (label == null) {
            return;
        }
        // Labels are cut to 12 characters and kept inside the preview. Text starts 4 pixels right
        // of the marker but is pulled left so it ends 2 pixels before the right edge. It sits 6
        // pixels above the marker, clamped between mapY+2 and 10 pixels above the bottom.
        String text = label.length() > 12 ? label.substring(0, 12) : label;
        int px = mapX + (int) Math.round((localX / sizeX) * mapSize);
        int pz = mapY + (int) Math.round((localZ / sizeZ) * mapSize);
        int drawX = Math.max(mapX + 2, Math.min(px + 4, mapX + mapSize - f_96547_.m_92895_(text) - 2));
        int drawY = Math.max(mapY + 2, Math.min(pz - 6, mapY + mapSize - 10));
        graphics.m_280488_(this.f_96547_, text, drawX, drawY, color);
    }

    private void renderInfo(GuiGraphics graphics) {
        int infoX = infoPanelX + 10;
        int infoY = panelY + 6;
        int line = 0;
        // Falls back to mapId when there is no slot or its display name is blank.
        String name = detail == null || detail.slot == null || detail.slot.displayName == null
                || detail.slot.displayName.isBlank() ? mapId : detail.slot.displayName;
        graphics.m_280430_(this.f_96547_, Component.m_237110_("screen.totalwar.plot_detail.map", name),
                infoX, infoY + line, 0xE6EEF7);
        // Each line sits 12 pixels below the previous one. Optional lines are skipped without
        // leaving gaps, so the cursor line moves up when bases or the point count are absent.
        line += 12;
        if (detail != null && detail.slot != null) {
            graphics.m_280430_(this.f_96547_, Component.m_237110_("screen.totalwar.plot_detail.size",
                            detail.slot.sizeX, detail.slot.sizeZ), infoX, infoY + line, 0xAAB3C0);
            line += 12;
            graphics.m_280430_(this.f_96547_, Component.m_237110_("screen.totalwar.plot_detail.offset",
                            detail.slot.offsetX, detail.slot.offsetZ), infoX, infoY + line, 0xAAB3C0);
            line += 12;
            // Combines two flags into one line: active or idle, and ready or generating.
            Component status = Component.m_237110_("screen.totalwar.plot_detail.status",
                    detail.slot.active ? Component.m_237115_("screen.totalwar.plot_detail.status.active")
                            : Component.m_237115_("screen.totalwar.plot_detail.status.idle"),
                    detail.slot.generated ? Component.m_237115_("screen.totalwar.plot_detail.status.ready")
                            : Component.m_237115_("screen.totalwar.plot_detail.status.generating"));
            graphics.m_280430_(this.f_96547_, status, infoX, infoY + line, 0x8FA0B8);
            line += 12;
            if (detail.points != null) {
                graphics.m_280430_(this.f_96547_, Component.m_237110_("screen.totalwar.plot_detail.points_count",
                        detail.points.size()), infoX, infoY + line, 0x8FA0B8);
                line += 12;
            }
            if (detail.baseA != null && detail.baseA.set) {
                graphics.m_280430_(this.f_96547_, Component.m_237110_("screen.totalwar.plot_detail.base_a",
                        formatCoord(detail.baseA.x, detail.baseA.y, detail.baseA.z)), infoX, infoY + line, 0xE0C0C0);
                line += 12;
            }
            if (detail.baseB != null && detail.baseB.set) {
                graphics.m_280430_(this.f_96547_, Component.m_237110_("screen.totalwar.plot_detail.base_b",
                        formatCoord(detail.baseB.x, detail.baseB.y, detail.baseB.z)), infoX, infoY + line, 0xC0D4F2);
                line += 12;
            }
        }
        if (hasCursor) {
            // Casting truncates toward zero, so 12.9 shows as 12.
            Component cursor = Component.m_237110_("screen.totalwar.plot_detail.cursor",
                    (int) cursorX, (int) cursorZ);
            graphics.m_280430_(this.f_96547_, cursor, infoX, infoY + line, 0xCFE0F2);
        }
    }

    private void updateMapTextureIfNeeded() {
        // Colors are expected as a full 128x128 map
        if (detail == null || detail.mapColors == null || detail.mapColors.length != 16 * 1024) {
            return;
        }
        int hash = Arrays.hashCode(detail.mapColors);
        // An equal hash skips work only once a texture exists. The first valid array is therefore
        // always written, even if its hash equals the initial 0.
        if (hash == mapColorsHash && mapTextureId != null) {
            return;
        }
        mapColorsHash = hash;
        // The texture is created and registered once per screen, under a name built from mapId.
        // Later arrays reuse it.
        if (mapTexture == null) {
            mapTexture = new DynamicTexture(128, 128, false);
            mapTextureId = Minecraft.m_91087_().m_91097_()
                    .m_118490_("plot_map/" + mapId, mapTexture);
        }
        NativeImage image = mapTexture.m_117991_();
        if (image == null) {
            return;
        }
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                // Colours are row-major at index y*128+x, so entry 130 is pixel (2, 1).
                int color = detail.mapColors[y * 128 + x];
                image.m_84988_(x, y, toAbgr(color));
            }
        }
        mapTexture.m_117985_();
    }

    // NativeImage pixels are stored as ABGR
    private static int toAbgr(int argb) {
        // Example: 0x80112233 becomes 0x80332211. Alpha and green stay put while red and blue
        // swap.
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF;
        int b = argb & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    private void sendBaseAction(String team) {
        // Needs a placed cursor. X and Z come from the cursor, and Y comes from the box, or 64 if
        // the box is blank or not a number.
        if (!hasCursor) {
            return;
        }
        double y = parseDouble(yField == null ? "" : yField.m_94155_(), 64.0);
        // team is "A" or "B", supplied by the two base buttons, and travels in the last packet
        // field.
        WarNetwork.sendToServer(new PlotActionPacket(PlotActionPacket.ActionType.SET_BASE,
                mapId, "", "", "", 0.0, cursorX, y, cursorZ, team));
        WarNetwork.sendToServer(new RequestPlotDetailPacket(mapId));
    }

    private void sendPointAction() {
        if (!hasCursor) {
            return;
        }
        // Both a placed cursor and a non-blank id are required. The name may be empty.
        String pointId = pointIdField == null ? "" : pointIdField.m_94155_();
        if (pointId == null || pointId.isBlank()) {
            return;
        }
        String name = pointNameField == null ? "" : pointNameField.m_94155_();
        double radius = parseDouble(radiusField == null ? "" : radiusField.m_94155_(), 8.0);
        double y = parseDouble(yField == null ? "" : yField.m_94155_(), 64.0);
        // The same ADD_POINT action is sent whether or not a point with this id is already listed.
        WarNetwork.sendToServer(new PlotActionPacket(PlotActionPacket.ActionType.ADD_POINT,
                mapId, "", pointId, name, radius, cursorX, y, cursorZ, ""));
        WarNetwork.sendToServer(new RequestPlotDetailPacket(mapId));
    }

    private boolean insideMap(double mouseX, double mouseY) {
        // Edges count as inside, so a press on the last pixel row or column maps to exactly the
        // slot size.
        return mouseX >= mapX && mouseX <= mapX + mapSize && mouseY >= mapY && mouseY <= mapY + mapSize;
    }

    private int getMapSizeX() {
        // The result is never below 1, so the divisions in the drawing code cannot divide by zero.
        // With no slot, every coordinate is mapped against 1.
        return detail == null || detail.slot == null ? 1 : Math.max(1, detail.slot.sizeX);
    }

    private int getMapSizeZ() {
        return detail == null || detail.slot == null ? 1 : Math.max(1, detail.slot.sizeZ);
    }

    private static double parseDouble(String value, double fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            // The text is trimmed first, so " 12.5 " gives 12.5, while "abc" gives the fallback.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    private static double clamp(double value, double min, double max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    @Override
    public void m_7861_() {
        // Runs whenever another screen (or none) replaces this one. The registration is released
        // before the texture is closed. Both fields are nulled, so a second call does nothing.
        if (mapTextureId != null) {
            Minecraft.m_91087_().m_91097_().m_118513_(mapTextureId);
            mapTextureId = null;
        }
        if (mapTexture != null) {
            mapTexture.close();
            mapTexture = null;
        }
        super.m_7861_();
    }

    private static String formatCoord(double x, double y, double z) {
        // Each part is truncated toward zero: (-3.7, 64.2, 10.9) gives "-3, 64, 10".
        return (int) x + ", " + (int) y + ", " + (int) z;
    }

    private void drawScaledTexture(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Translates to (x, y) and scales by width/128 and height/128, so the 128-by-128 draw
        // fills the box. For the 268-pixel frame the scale is 2.09375.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(width / 128.0F, height / 128.0F, 1.0F);
        graphics.m_280163_(texture, 0, 0, 0.0F, 0.0F, 128, 128, 128, 128);
        graphics.m_280168_().m_85849_();
    }
}
