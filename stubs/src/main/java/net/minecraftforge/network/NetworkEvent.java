// Stand-in for Forge 47's NetworkEvent: only what this project calls, written from its callers.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkEvent.class);

    /** What a message handler gets besides the message: its direction and sender. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The player who sent a client-to-server message; null on the client side. */
        public ServerPlayer getSender() {
            return sender;
        }

        /**
         * Messages are already delivered on the receiving side's main thread, so the work runs at
         * once. An exception is logged and carried by the returned future, not thrown.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LOGGER.error("Network message work failed ({})", direction, e);
                return CompletableFuture.failedFuture(e);
            }
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
