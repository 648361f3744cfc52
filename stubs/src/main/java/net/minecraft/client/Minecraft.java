// Stand-in for Minecraft 1.20.1's Minecraft (the client): only what this project calls, written from its callers.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.DrawnText;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client. The host makes one (which makes it the instance), joins it to a server level with
 * joinWorld, and drives it with the plain methods at the end: tick, render*, click, pressKey,
 * setKeyDown, typeText. Everything runs on the host's one thread; tasks given to execute run at
 * the end of the next tick (or runAllTasks).
 */
public class Minecraft extends BlockableEventLoop {
    /** The GUI-scaled size every screen is laid out at. */
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;

    private static Minecraft instance;

    /** font. */
    public final Font f_91062_ = new Font();
    /** options. */
    public final Options f_91066_ = new Options();
    /** level. */
    public ClientLevel f_91073_;
    /** player. */
    public LocalPlayer f_91074_;
    /** screen. */
    public Screen f_91080_;

    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = ResourceManager.classpath();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ForgeGui gui = new ForgeGui(this);
    private final List<Integer> pendingKeys = new ArrayList<>();
    private ClientPacketListener connection;
    private float frameTime;
    private double mouseX;
    private double mouseY;

    /** Makes the client, which becomes the instance m_91087_ returns. */
    public Minecraft() {
        instance = this;
    }

    /** getInstance: null before a client is made. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen: posts ScreenEvent.Opening (which may replace or cancel it), closes the old screen, lays out the new one. */
    public void m_91152_(Screen screen) {
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) {
                return;
            }
            screen = opening.getNewScreen();
        }
        Screen old = f_91080_;
        if (old != null && old != screen) {
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** getTextureManager. */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getResourceManager: reads assets/<namespace>/<path> from the classpath. */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getSoundManager. */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** renderBuffers. */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getItemRenderer. */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getFrameTime: the partial tick. */
    public float m_91296_() {
        return frameTime;
    }

    /** getConnection: null until joinWorld. */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    public Window getWindow() {
        return window;
    }

    /** The HUD, holding the overlays registered through RegisterGuiOverlaysEvent. */
    public ForgeGui gui() {
        return gui;
    }

    // ---- host-facing ----

    /**
     * Host: joins the client to serverLevel (a ClientLevel sharing its blocks), with the local
     * player for profile in it; makes the connection on the first join.
     */
    public LocalPlayer joinWorld(Level serverLevel, GameProfile profile) {
        ClientLevel level = new ClientLevel(serverLevel);
        LocalPlayer player = new LocalPlayer(level, profile);
        level.addPlayer(player);
        this.f_91073_ = level;
        this.f_91074_ = player;
        if (connection == null) {
            connection = new ClientPacketListener(this);
        }
        connection.addPlayer(profile);
        return player;
    }

    /**
     * Host: one client tick: ClientTickEvent START, clicks of the keys pressed since the last tick,
     * the screen's tick, ClientTickEvent END, then the queued tasks.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        List<Integer> keys = new ArrayList<>(pendingKeys);
        pendingKeys.clear();
        for (int key : keys) {
            KeyMapping.click(key);
        }
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        runAllTasks();
    }

    /** Host: renders the open screen; the texts it drew (empty with no screen). */
    public List<DrawnText> renderScreen() {
        if (f_91080_ == null) {
            return List.of();
        }
        GuiGraphics graphics = new GuiGraphics();
        f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, frameTime);
        return graphics.texts();
    }

    /** Host: renders the HUD (overlays and RenderGuiEvent.Post); the texts drawn. */
    public List<DrawnText> renderHud() {
        GuiGraphics graphics = new GuiGraphics();
        gui.render(graphics, frameTime);
        return graphics.texts();
    }

    /**
     * Host: renders the level stage AFTER_WEATHER with the camera at the player's eyes and an
     * identity pose; the labels drawn, at their positions under the pose the renderer built.
     */
    public List<DrawnText> renderLevel() {
        f_91062_.takeDrawnInBatch();
        if (f_91074_ == null || f_91073_ == null) {
            return List.of();
        }
        Camera camera = new Camera(f_91074_.getEyePosition(), f_91074_.m_146908_(), f_91074_.m_146909_());
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER, new PoseStack(), camera));
        return f_91062_.takeDrawnInBatch();
    }

    /** Host: a mouse click (button 0 = left) at x, y on the open screen; whether something took it. */
    public boolean click(double x, double y, int button) {
        this.mouseX = x;
        this.mouseY = y;
        return f_91080_ != null && f_91080_.m_6375_(x, y, button);
    }

    /**
     * Host: a key press (GLFW code): to the open screen if there is one (whether it took it),
     * else a click for the key mappings on that code at the next tick (true).
     */
    public boolean pressKey(int keyCode) {
        if (f_91080_ != null) {
            return f_91080_.m_7933_(keyCode, 0, 0);
        }
        pendingKeys.add(keyCode);
        return true;
    }

    /** Host: holds (true) or releases (false) a key for the key mappings on that code, e.g. Tab. */
    public void setKeyDown(int keyCode, boolean down) {
        KeyMapping.set(keyCode, down);
    }

    /** Host: types text into the open screen, one character at a time; whether any was taken. */
    public boolean typeText(String text) {
        boolean taken = false;
        for (char c : text.toCharArray()) {
            if (f_91080_ == null) {
                break;
            }
            taken |= f_91080_.charTyped(c, 0);
        }
        return taken;
    }
}
