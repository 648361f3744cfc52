// Stand-in for Minecraft 1.20.1's Registry: a type only; the values live in Forge's registries here.
package net.minecraft.core;

public interface Registry<T> {
}
