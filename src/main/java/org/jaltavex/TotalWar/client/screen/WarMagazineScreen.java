/*
 * Runs the kill-coin shop. A list of items from WarClientState fills the left, and the right panel
 * shows the selected item's name, cost, description and a spinning 3D model. The top bar shows the
 * coin balance. m_88315_ recomputes the layout that m_7856_ built, then renderDetailsPanel enables
 * or disables the Buy button on every frame by comparing coins with cost. Buying only sends a
 * BuyMagazineItemPacket with the selected id, and no coins are changed on this side.
 */
package org.jaltavex.TotalWar.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jaltavex.TotalWar.client.WarClientState;
import org.jaltavex.TotalWar.net.WarNetwork;
import org.jaltavex.TotalWar.net.data.MagazineItemData;
import org.jaltavex.TotalWar.net.packet.BuyMagazineItemPacket;

public class WarMagazineScreen extends Screen {
    private WarMagazineListWidget list;
    /**
     * Kept as a field so renderDetailsPanel can switch its active flag each frame.
     */
    private WarPanelButton buyButton;

    private static final int OVERLAY = 0xB0090C10;

    private static final int PANEL_BG = 0xAA0B0F14;
    private static final int BORDER = 0xFF26303A;
    private static final int ACCENT = 0xFF2EA8FF;

    private static final int TEXT_MAIN = 0xFFE6EEF7;
    private static final int TEXT_DIM = 0xFF93A4B5;

    public WarMagazineScreen() {
        super(Component.m_237115_("screen.totalwar.magazine"));
    }

    @Override
    protected void m_7856_() {
        int leftX = 20;
        int top = 44;

        int bottomMargin = 60;
        int bottom = this.f_96544_ - bottomMargin;

        // Must match the width calculation in m_88315_ so the list lines up with its panel frame.
        int leftPanelWidth = Math.max(260, (int) (this.f_96543_ * 0.38f));

        list = new WarMagazineListWidget(
                this.f_96541_,
                leftPanelWidth,
                this.f_96544_,
                top + 28,
                bottom,
                36,
                leftX
        );
        // Rows come from WarClientState at the time the screen is initialised.
        list.setItems(WarClientState.getMagazineItems());
        this.m_142416_(list);

        int bw = 110;
        int bh = 26;
        int by = this.f_96544_ - 38;

        this.m_142416_(new WarPanelButton(
                20, by, bw, bh,
                Component.m_237115_("button.totalwar.back_with_arrow"),
                b -> m_7379_(),
                0xFF22303B, 0xFF2A3A46, 0xFF39505F,
                TEXT_MAIN
        ));

        // Buy is a fixed 160 px wide and sits against the 20 px right margin, at x 674 for width
        // 854.
        int rightX = this.f_96543_ - 20 - 160;
        buyButton = new WarPanelButton(
                rightX, by, 160, bh,
                Component.m_237115_("button.totalwar.buy"),
                b -> buySelected(),
                0xFF163A24, 0xFF1F4E31, 0xFF2A6B43,
                TEXT_MAIN
        );
        this.m_142416_(buyButton);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, OVERLAY);

        int leftX = 20;
        int top = 44;
        int bottom = this.f_96544_ - 60;

        int leftPanelWidth = Math.max(260, (int) (this.f_96543_ * 0.38f));
        int leftRight = leftX + leftPanelWidth;

        int rightX = leftRight + 20;
        int rightW = this.f_96543_ - rightX - 20;

        drawTopBar(graphics);

        drawPanel(graphics, leftX, top, leftPanelWidth, bottom - top);
        drawPanel(graphics, rightX, top, rightW, bottom - top);

        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.totalwar.magazine.title"), leftX + 10, top + 8, TEXT_DIM, false);
        graphics.m_280509_(leftX + 10, top + 22, leftRight - 10, top + 23, BORDER);

        // Widgets are drawn before renderDetailsPanel runs, so an active flag changed there shows
        // on the button from the next frame.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        renderDetailsPanel(graphics, rightX, top, rightW, bottom - top, partialTick);
    }

    private void drawTopBar(GuiGraphics graphics) {
        var title = Component.m_237115_("screen.totalwar.magazine.brand");
        graphics.m_280614_(this.f_96547_, title, 20, 16, ACCENT, false);

        int coins = WarClientState.getKillCoins();
        Component coinText = Component.m_237110_("screen.totalwar.magazine.coins", coins);
        // The balance is measured so it can be right-aligned 20 px from the right edge.
        graphics.m_280614_(this.f_96547_, coinText, this.f_96543_ - 20 - this.f_96547_.m_92852_(coinText), 16, TEXT_MAIN, false);

        graphics.m_280509_(0, 36, this.f_96543_, 37, BORDER);
        graphics.m_280509_(0, this.f_96544_ - 48, this.f_96543_, this.f_96544_ - 47, BORDER);
    }

    private void drawPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + h, PANEL_BG);
        graphics.m_280637_(x, y, w, h, BORDER);
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x22FFFFFF);
    }

    private void renderDetailsPanel(GuiGraphics graphics, int x, int y, int w, int h, float partialTick) {
        MagazineItemData item = getSelectedItem();
        if (item == null) {
            graphics.m_280653_(this.f_96547_, Component.m_237115_("screen.totalwar.magazine.select_left"), x + w / 2, y + h / 2, TEXT_DIM);
            // With nothing selected, Buy is turned off.
            this.buyButton.f_93623_ = false;
            return;
        }

        int pad = 14;
        int cx = x + pad;
        int cy = y + pad;

        graphics.m_280168_().m_85836_();
        // The title is scaled like the lobby title, so its coordinates below are divided by the
        // same 1.35.
        graphics.m_280168_().m_85841_(1.35f, 1.35f, 1.35f);

        // Uses the same name fallback as the list rows.
        String titleRaw = (item.name == null || item.name.isBlank())
                ? Component.m_237110_("screen.totalwar.magazine.item_fallback", item.id).getString()
                : item.name;

        graphics.m_280614_(this.f_96547_, Component.m_237113_(titleRaw), (int) (cx / 1.35f), (int) (cy / 1.35f), TEXT_MAIN, false);
        graphics.m_280168_().m_85849_();
        cy += 26;

        graphics.m_280509_(cx, cy, x + w - pad, cy + 1, BORDER);
        cy += 12;

        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.totalwar.magazine.cost", item.cost), cx, cy, TEXT_DIM, false);
        cy += 14;

        String desc = item.description == null ? "" : item.description;
        // A null description is drawn as empty text, wrapped to the panel width less padding.
        graphics.m_280554_(this.f_96547_, Component.m_237113_(desc), cx, cy, w - pad * 2, TEXT_DIM);

        int previewCenterX = x + w / 2;
        // The preview is centred across the panel and placed 10 px below its vertical middle.
        int previewCenterY = y + h / 2 + 10;

        renderItemPreview(graphics, item.item, previewCenterX, previewCenterY, partialTick);

        int coins = WarClientState.getKillCoins();
        // Buy is enabled only when the coins cover the cost (equal is enough) and the stack is
        // non-empty. With 40 coins and a cost of 50 it is disabled.
        this.buyButton.f_93623_ = coins >= item.cost && !item.item.m_41619_();
    }

    private void renderItemPreview(GuiGraphics graphics, ItemStack stack, int centerX, int centerY, float partialTick) {
        // An empty or null stack has nothing to draw, and without the client instance the item
        // renderer cannot be reached.
        if (stack == null || stack.m_41619_() || this.f_96541_ == null) {
            return;
        }

        // Without a level, ticks stays at 0, so the preview does not spin.
        float ticks = this.f_96541_.f_91073_ == null ? 0f : this.f_96541_.f_91073_.m_46467_() + partialTick;
        // The model turns 4 degrees per tick, and partialTick smooths motion between ticks. For
        // example, ticks 100 gives 400 % 360 = 40 degrees.
        float spin = (ticks * 4.0f) % 360f;

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // The model is pushed forward 100 on z so it is drawn in front of the panel, then scaled
        // up 80 times, with y flipped because screen y grows downwards.
        pose.m_252880_(centerX, centerY, 100.0f);
        pose.m_85841_(80.0f, -80.0f, 80.0f);
        // The model first spins by the changing angle, then gets a fixed 20 degree tilt about a
        // second axis.
        pose.m_252781_(Axis.f_252436_.m_252977_(spin));
        pose.m_252781_(Axis.f_252529_.m_252977_(20.0f));

        // The depth test is on only while the model draws, so its faces hide each other correctly;
        // it is switched off again afterwards.
        RenderSystem.enableDepthTest();

        MultiBufferSource.BufferSource buffer = this.f_96541_.m_91269_().m_110104_();
        this.f_96541_.m_91291_().m_269128_(
                stack,
                ItemDisplayContext.GROUND,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.f_118083_,
                pose,
                buffer,
                this.f_96541_.f_91073_,
                0
        );
        // The buffered geometry is submitted here, while the depth test and pose are still set,
        // before both are undone below.
        buffer.m_109911_();

        RenderSystem.disableDepthTest();
        pose.m_85849_();
    }

    private MagazineItemData getSelectedItem() {
        if (list == null) return null;
        var entry = list.m_93511_();
        return entry != null ? entry.getItem() : null;
    }

    private void buySelected() {
        MagazineItemData item = getSelectedItem();
        if (item == null) return;
        // Only the item id is sent. The Buy button's active flag is the only coin check on this
        // side.
        WarNetwork.sendToServer(new BuyMagazineItemPacket(item.id));
    }

    @Override
    public void m_7379_() {
        // Closing clears the current screen instead of returning to any earlier one.
        Minecraft.m_91087_().m_91152_(null);
    }
}
