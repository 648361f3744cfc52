// Stand-in for Minecraft 1.20.1's ResourceProvider: finds resources by id.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation location);
}
