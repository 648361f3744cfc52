// Stand-in for Forge 1.20.1's ForgeGui: only what this project calls, written from its callers.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The in-game HUD: renders the player list while Tab is held, then the overlays registered
 * through RegisterGuiOverlaysEvent, each after its RenderGuiOverlayEvent.Pre (skipped when that is
 * cancelled), and then posts RenderGuiEvent.Post. With the GUI hidden (F1) only the event is posted.
 */
public class ForgeGui {
    private final Minecraft minecraft;
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();

    public ForgeGui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Plain: adds an overlay above those already registered. */
    public void addOverlay(NamedGuiOverlay overlay) {
        overlays.add(overlay);
    }

    /** Plain: the registered overlays, bottom first. */
    public List<NamedGuiOverlay> overlays() {
        return Collections.unmodifiableList(overlays);
    }

    /** Plain: renders the HUD into graphics. */
    public void render(GuiGraphics graphics, float partialTick) {
        Window window = minecraft.getWindow();
        if (!minecraft.f_91066_.f_92062_) {
            if (minecraft.f_91066_.f_92099_.m_90857_()) {
                renderOverlay(VanillaGuiOverlay.PLAYER_LIST.type(), window, graphics, partialTick);
            }
            for (NamedGuiOverlay overlay : new ArrayList<>(overlays)) {
                renderOverlay(overlay, window, graphics, partialTick);
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
    }

    private void renderOverlay(NamedGuiOverlay overlay, Window window, GuiGraphics graphics, float partialTick) {
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, overlay))) {
            return;
        }
        overlay.overlay().render(this, graphics, partialTick, window.m_85445_(), window.m_85446_());
    }
}
