// Stand-in for Forge's PacketDistributor: only the PLAYER target, which this project uses.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    /** One player's client. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(input);
    }

    public static final class PacketTarget {
        private final Supplier<?> input;

        private PacketTarget(Supplier<?> input) {
            this.input = input;
        }

        /** The target's argument (for PLAYER, the ServerPlayer). */
        public Object getInput() {
            return input.get();
        }
    }
}
