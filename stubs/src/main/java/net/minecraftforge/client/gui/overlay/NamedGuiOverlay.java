// Stand-in for Forge 1.20.1's NamedGuiOverlay: only what this project calls, written from its callers.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
