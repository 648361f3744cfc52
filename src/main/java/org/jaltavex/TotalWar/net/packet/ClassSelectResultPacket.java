/*
 * Delivers the server's answer to a class selection to the client. The queued task closes an open
 * WarClassSelectScreen on success, or on failure passes the message text to that screen's
 * onSelectionFailed.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.client.screen.WarClassSelectScreen;

public class ClassSelectResultPacket {
    private final boolean success;
    private final String message;

    public ClassSelectResultPacket(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static void encode(ClassSelectResultPacket msg, FriendlyByteBuf buffer) {
        buffer.writeBoolean(msg.success);
        // The message is written even on success, when the handler ignores it, because decode
        // always reads a string after the flag.
        buffer.m_130070_(msg.message);
    }

    public static ClassSelectResultPacket decode(FriendlyByteBuf buffer) {
        return new ClassSelectResultPacket(buffer.readBoolean(), buffer.m_130277_());
    }

    public static void handle(ClassSelectResultPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Client Side only
            Minecraft mc = Minecraft.m_91087_();
            if (msg.success) {
                // If a different screen is open, nothing happens, so a late reply does not close
                // an unrelated screen.
                if (mc.f_91080_ instanceof WarClassSelectScreen) {
                    mc.m_91152_(null); // 关闭界面
                }
            } else {
                if (mc.f_91080_ instanceof WarClassSelectScreen screen) {
                    screen.onSelectionFailed(msg.message);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
