// Stand-in for Forge 1.20.1's VanillaGuiOverlay: only what this project calls, written from its callers.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The game's own HUD parts; in this stand-in they draw nothing. */
public enum VanillaGuiOverlay {
    PLAYER_LIST("player_list");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String path) {
        this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", path), (gui, graphics, partialTick, w, h) -> { });
    }

    public ResourceLocation id() {
        return type.id();
    }

    /** Plain: the overlay itself. */
    public NamedGuiOverlay type() {
        return type;
    }
}
