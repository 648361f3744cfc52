// Stand-in for Minecraft 1.20.1's SoundInstance: only what this project calls, written from its callers.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    /** Plain: the id of the sound played. */
    ResourceLocation getLocation();
}
