/*
 * Lets the player pick a scenario and set match time, score to win and max players, then sends a
 * CreateMatchPacket to the server. Init builds three digit-only fields, a scenario list and
 * create/back buttons; the list's callback looks up the chosen ScenarioSummary in WarClientState
 * and refills the fields with its defaults. The selected scenario is the shared state:
 * renderScenarioPanel draws its image, map, teams, point count and description. updateCreateButton
 * runs at the end of init, on each pick and on each frame, and enables Create only while a
 * scenario is selected and all three fields are in range.
 */
package org.jaltavex.TotalWar.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.jaltavex.TotalWar.client.WarClientState;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.ScenarioSummary;
import org.jaltavex.TotalWar.net.packet.CreateMatchPacket;

public class WarCreateMatchScreen extends Screen {
    /**
     * The screen that both Back and m_7379_ switch to.
     */
    private final Screen parent;
    private WarScenarioListWidget scenarioList;
    /**
     * Null until a scenario is picked or preselected. It is also null when the list reports an id
     * that WarClientState does not contain.
     */
    private ScenarioSummary selected;

    private EditBox timeField;
    private EditBox scoreField;
    private EditBox playersField;
    private WarPanelButton createButton;

    public WarCreateMatchScreen(Screen parent) {
        super(Component.m_237115_("screen.totalwar.create_match"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // These layout numbers are repeated in renderPanels and renderLabels. Changing one copy
        // without the others moves widgets out of their drawn panels.
        int pad = 16;
        // With a width of 600, the list gets 200, formX is 232, the form is 352 wide and each
        // field is 160.
        int listWidth = Math.min(280, this.f_96543_ / 3);
        int top = 56;
        int bottom = this.f_96544_ - 36 - pad;
        int formX = pad + listWidth + pad;
        int formWidth = Math.max(240, this.f_96543_ - formX - pad);
        int fieldW = Math.min(160, formWidth - 20);
        int fieldH = 18;

        // Fields start 36 below the panel top and sit 34 apart, at y 92, 126 and 160. Each is 12
        // pixels under the label renderLabels draws at 80, 114 and 148.
        int y = top + 36;
        this.timeField = new EditBox(this.f_96547_, formX + 10, y, fieldW, fieldH, Component.m_237115_("field.totalwar.time"));
        // Accepts only empty text or pure digits. Three characters allow up to 999, which covers
        // the time maximum of 60.
        this.timeField.m_94153_(v -> v.isEmpty() || v.chars().allMatch(Character::isDigit));
        this.timeField.m_94199_(3);
        this.m_142416_(this.timeField);

        y += 34;
        this.scoreField = new EditBox(this.f_96547_, formX + 10, y, fieldW, fieldH, Component.m_237115_("field.totalwar.score"));
        this.scoreField.m_94153_(v -> v.isEmpty() || v.chars().allMatch(Character::isDigit));
        // Four digits fit the score maximum of 5000.
        this.scoreField.m_94199_(4);
        this.m_142416_(this.scoreField);

        y += 34;
        this.playersField = new EditBox(this.f_96547_, formX + 10, y, fieldW, fieldH, Component.m_237115_("field.totalwar.players"));
        this.playersField.m_94153_(v -> v.isEmpty() || v.chars().allMatch(Character::isDigit));
        this.playersField.m_94199_(3);
        this.m_142416_(this.playersField);

        // Matches ids case-insensitively against the cached scenarios. It then overwrites all
        // three fields with that scenario's defaults, so any edits are lost.
        this.scenarioList = new WarScenarioListWidget(this.f_96541_, listWidth - 12, this.f_96544_, top + 24, bottom - 8, 30,
            scenarioId -> {
                this.selected = WarClientState.getScenarios().stream()
                    .filter(s -> s.id.equalsIgnoreCase(scenarioId))
                    .findFirst()
                    .orElse(null);
                applyScenarioDefaults();
                updateCreateButton();
            });
        this.scenarioList.m_93507_(pad + 6);
        this.scenarioList.setScenarios(WarClientState.getScenarios());
        this.m_142416_(this.scenarioList);

        int btnWidth = 140;
        int btnGap = 12;
        int btnY = this.f_96544_ - 26;
        // The two 140-wide buttons and the 12 gap span 292. On a 600-wide screen, Create starts at
        // 154 and Back at 306.
        int startX = this.f_96543_ / 2 - (btnWidth * 2 + btnGap) / 2;
        this.createButton = new WarPanelButton(
            startX, btnY, btnWidth, 20, Component.m_237115_("button.totalwar.create"),
            button -> {
                // A guard for a press with no scenario selected. updateCreateButton keeps the
                // button disabled in that state.
                if (this.selected == null) {
                    return;
                }
                // The defaults 40, 1000 and 24 replace only blank or unparseable text. No range
                // check happens here; the button's enabled state from isValidInputs gates the
                // send.
                int time = parseOrDefault(this.timeField.m_94155_(), 40);
                int score = parseOrDefault(this.scoreField.m_94155_(), 1000);
                int players = parseOrDefault(this.playersField.m_94155_(), 24);
                WarNetwork.sendToServer(new CreateMatchPacket(this.selected.id, time, score, players));
            },
            0xFF263446, 0xFF31445C, 0xFF4A5B72, 0xFFE9F1FF
        );
        // Starts disabled. updateCreateButton sets the real state at the end of init.
        this.createButton.f_93623_ = false;
        this.m_142416_(this.createButton);
        this.m_142416_(new WarPanelButton(
            startX + btnWidth + btnGap, btnY, btnWidth, 20, Component.m_237115_("button.totalwar.back"),
            button -> Minecraft.m_91087_().m_91152_(this.parent),
            0xFF1C1F26, 0xFF252A33, 0xFF333A46, 0xFFD5D7DC
        ));

        // Pre-select first scenario if available
        if (this.selected == null && !WarClientState.getScenarios().isEmpty()) {
            this.selected = WarClientState.getScenarios().get(0);
        }
        // selected keeps its value across another init call, so an earlier choice is highlighted
        // again in the rebuilt list.
        if (this.selected != null && this.scenarioList != null) {
            this.scenarioList.setSelectedId(this.selected.id);
        }
        // Runs on every init, so re-initialising the screen resets the fields to the scenario
        // defaults.
        applyScenarioDefaults();
        updateCreateButton();
    }

    @Override
    public void m_86600_() {
        this.timeField.m_94120_();
        this.scoreField.m_94120_();
        this.playersField.m_94120_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("screen.totalwar.brand"), this.f_96543_ / 2, 12, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("screen.totalwar.create_match.subtitle"), this.f_96543_ / 2, 26, 0xBFD1E8);
        renderPanels(graphics);
        // The fields have no change listener here, so validity is checked every frame. It runs
        // before super draws the widgets, so the button shows the current state.
        updateCreateButton();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderPanels(GuiGraphics graphics) {
        int pad = 16;
        // Must match the geometry in m_7856_ so the panels frame the widgets created there.
        int listWidth = Math.min(280, this.f_96543_ / 3);
        int top = 56;
        int bottom = this.f_96544_ - 36 - pad;
        drawPanel(graphics, pad, top, listWidth, bottom - top, Component.m_237115_("screen.totalwar.create_match.panel.scenarios"));

        int formX = pad + listWidth + pad;
        int formWidth = Math.max(240, this.f_96543_ - formX - pad);
        // The settings panel is a fixed 150 high. The description panel starts 16 below it and
        // ends 36 + pad above the bottom. At height 400, infoTop is 222 and infoHeight is 126.
        int formHeight = 150;
        drawPanel(graphics, formX, top, formWidth, formHeight, Component.m_237115_("screen.totalwar.create_match.panel.settings"));

        int infoTop = top + formHeight + pad;
        int infoHeight = this.f_96544_ - infoTop - 36 - pad;
        drawPanel(graphics, formX, infoTop, formWidth, infoHeight, Component.m_237115_("screen.totalwar.create_match.panel.description"));

        renderLabels(graphics, formX);
        renderScenarioPanel(graphics, formX, infoTop, formWidth, infoHeight);
    }

    private void drawPanel(GuiGraphics graphics, int x, int y, int width, int height, Component title) {
        // Draws the body, then a 20-pixel header with the title 8 in and 6 down, then a 1-pixel
        // divider inset 6 on each side.
        graphics.m_280509_(x, y, x + width, y + height, 0x44151B22);
        graphics.m_280509_(x, y, x + width, y + 20, 0x662A3442);
        graphics.m_280614_(this.f_96547_, title, x + 8, y + 6, 0xE6EEF9, false);
        graphics.m_280509_(x + 6, y + 20, x + width - 6, y + 21, 0x33FFFFFF);
    }

    private void renderLabels(GuiGraphics graphics, int formX) {
        int labelX = formX + 10;
        // Fixed y values tied to top = 56 and the 34-pixel field spacing set in m_7856_.
        int timeY = 80;
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.totalwar.create_match.label.time"), labelX, timeY, 0xB5C2D6, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.totalwar.create_match.label.score"), labelX, timeY + 34, 0xB5C2D6, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.totalwar.create_match.label.players"), labelX, timeY + 68, 0xB5C2D6, false);
    }

    private void renderScenarioPanel(GuiGraphics graphics, int panelX, int panelY, int panelWidth, int panelHeight) {
        ScenarioSummary s = this.selected;
        if (s == null) {
            return;
        }

        int imageX = panelX + 10;
        int imageY = panelY + 28;
        int imageWidth = panelWidth - 20;
        // Half the panel height, capped at 140. With infoHeight 126, the image area is 63 pixels
        // tall.
        int imageHeight = Math.min(140, panelHeight / 2);

        if (s.image != null && !s.image.isBlank()) {
            ResourceLocation texture = ResourceLocation.m_135820_(s.image);
            // When the parse result is null, the area is left empty. The checkerboard is used only
            // for a missing or blank image string.
            if (texture != null) {
                graphics.m_280163_(texture, imageX, imageY, 0.0F, 0.0F, imageWidth, imageHeight, imageWidth, imageHeight);
            }
        } else {
            int checkerDark = 0xFF2C3340;
            int checkerLight = 0xFF3B4656;
            int tile = 16;
            // Colour alternates with the parity of (x + y) / 16. Each tile is a full 16 pixels, so
            // in a 300-wide area the last column spans 288 to 304.
            for (int x = 0; x < imageWidth; x += tile) {
                for (int y = 0; y < imageHeight; y += tile) {
                    int color = ((x + y) / tile) % 2 == 0 ? checkerDark : checkerLight;
                    graphics.m_280509_(imageX + x, imageY + y, imageX + x + tile, imageY + y + tile, color);
                }
            }
            graphics.m_280653_(this.f_96547_, Component.m_237115_("screen.totalwar.create_match.no_image"), imageX + imageWidth / 2, imageY + imageHeight / 2 - 4, 0xB6C2D8);
        }

        // Map, teams and point count sit 12 pixels apart. The description starts 40 below the
        // first line, leaving a gap after the third.
        int textY = imageY + imageHeight + 8;
        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.totalwar.create_match.map", s.mapName), panelX + 10, textY, 0xB5C2D6, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.totalwar.create_match.teams", s.teamAName, s.teamBName), panelX + 10, textY + 12, 0xB5C2D6, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.totalwar.create_match.points", s.pointCount), panelX + 10, textY + 24, 0xB5C2D6, false);

        int descY = textY + 40;
        int descWidth = panelWidth - 20;
        if (s.description != null && !s.description.isBlank()) {
            for (FormattedCharSequence line : this.f_96547_.m_92923_(Component.m_237113_(s.description), descWidth)) {
                graphics.m_280649_(this.f_96547_, line, panelX + 10, descY, 0xD7DEE9, false);
                descY += 10;
                // The check follows each drawn line, so the first line is drawn even when the
                // panel is too short for it.
                if (descY > panelY + panelHeight - 10) {
                    break;
                }
            }
        }
    }

    /**
     * Falls back to the first cached scenario when none is selected and syncs the list highlight
     * to it. It returns without changes when there are no scenarios or any field is still null.
     */
    private void applyScenarioDefaults() {
        ScenarioSummary s = this.selected;
        if (s == null && !WarClientState.getScenarios().isEmpty()) {
            s = WarClientState.getScenarios().get(0);
            this.selected = s;
            if (this.scenarioList != null && s.id != null) {
                this.scenarioList.setSelectedId(s.id);
            }
        }
        if (s == null) {
            return;
        }
        if (this.timeField == null || this.scoreField == null || this.playersField == null) {
            return;
        }
        // Overwrites whatever the player typed in all three fields.
        this.timeField.m_94144_(String.valueOf(s.defaultTimeMinutes));
        this.scoreField.m_94144_(String.valueOf(s.defaultScoreToWin));
        this.playersField.m_94144_(String.valueOf(s.defaultMaxPlayers));
    }

    private void updateCreateButton() {
        // The null check lets this be called before the button exists.
        if (this.createButton == null) {
            return;
        }
        this.createButton.f_93623_ = this.selected != null && isValidInputs();
    }

    private boolean isValidInputs() {
        // Blank text maps to -1, which is below every minimum, so an empty field always fails.
        int time = parseOrDefault(this.timeField.m_94155_(), -1);
        int score = parseOrDefault(this.scoreField.m_94155_(), -1);
        int players = parseOrDefault(this.playersField.m_94155_(), -1);
        if (time < 15 || time > 60) return false;
        if (score < 500 || score > 5000) return false;
        // The bounds are inclusive: time 15–60, score 500–5000, and players even within 14–100. So
        // 24 players pass, while 25 and 12 fail.
        if (players < 14 || players > 100 || players % 2 != 0) return false;
        return true;
    }

    /**
     * Trims before parsing, so " 30 " reads as 30. Null, blank, non-numeric or out-of-int-range
     * text returns def.
     */
    private int parseOrDefault(String value, int def) {
        if (value == null || value.isBlank()) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }
}
