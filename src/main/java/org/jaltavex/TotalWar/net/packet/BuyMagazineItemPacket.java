/*
 * Handles a client's request to buy a magazine entry by numeric id, with all the work done on the
 * server game thread. The queued task runs a chain of guards in order: sender, match manager,
 * running match, non-neutral team, magazine config, entry, affordable cost, decodable item. It
 * stops at the first guard that fails, and the last four failures each send a red chat message.
 * Only when every guard passes does it give the item and subtract the cost from the killCoins held
 * in the shared PlayerMatchData.
 */
package org.jaltavex.TotalWar.net.packet;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.jaltavex.TotalWar.WarControl;
import org.jaltavex.TotalWar.config.MagazineConfig;
import org.jaltavex.TotalWar.config.MagazineEntryConfig;
import org.jaltavex.TotalWar.config.WarConfigData;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchManager;
import org.jaltavex.TotalWar.match.MatchState;
import org.jaltavex.TotalWar.match.PlayerMatchData;
import org.jaltavex.TotalWar.match.Team;
import org.jaltavex.TotalWar.util.ItemStackCodec;

public class BuyMagazineItemPacket {
    /**
     * Entry id chosen by the client, and the packet's only field, written in encode and read back
     * in decode.
     */
    private final int id;

    public BuyMagazineItemPacket(int id) {
        this.id = id;
    }

    public static void encode(BuyMagazineItemPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.id);
    }

    public static BuyMagazineItemPacket decode(FriendlyByteBuf buffer) {
        return new BuyMagazineItemPacket(buffer.m_130242_());
    }

    public static void handle(BuyMagazineItemPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Forge runs the queued work on the game thread, so the match and player data are never
        // touched from the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            WarControl control = WarControl.get();
            MatchManager manager = control == null ? null : control.getMatchManager();
            if (manager == null) {
                return;
            }
            MatchInstance match = manager.getMatchForPlayer(player);
            // Purchases outside a RUNNING match are dropped silently, with no message.
            if (match == null || match.getState() != MatchState.RUNNING) {
                return;
            }
            PlayerMatchData data = manager.getPlayerData(player.m_20148_());
            if (data == null || data.team == Team.NEUTRAL) {
                return;
            }
            WarConfigData config = control.getConfigData();
            MagazineConfig magazine = config == null ? null : config.magazine;
            if (magazine == null) {
                player.m_213846_(Component.m_237115_("message.totalwar.magazine_config_missing")
                        .m_130940_(ChatFormatting.RED));
                return;
            }
            MagazineEntryConfig entry = magazine.findById(packet.id);
            if (entry == null) {
                player.m_213846_(Component.m_237110_("message.totalwar.magazine_item_not_found", new Object[]{packet.id})
                        .m_130940_(ChatFormatting.RED));
                return;
            }
            // Cost is floored at 1, so an entry configured with 0 or -5 still charges 1 coin and
            // no entry is free.
            int cost = entry.cost > 0 ? entry.cost : 1;
            if (data.killCoins < cost) {
                player.m_213846_(Component.m_237115_("message.totalwar.not_enough_killcoins")
                        .m_130940_(ChatFormatting.RED));
                return;
            }
            // The item data is decoded only after the coin check, so a player who cannot afford
            // the entry never sees the invalid-data message.
            ItemStack stack = ItemStackCodec.decode(entry.item);
            if (stack.m_41619_()) {
                player.m_213846_(Component.m_237115_("message.totalwar.item_data_invalid")
                        .m_130940_(ChatFormatting.RED));
                return;
            }
            // A copy is handed over, leaving the decoded stack untouched by the inventory call. If
            // m_36054_ returns false and toGive still holds items, they are passed to m_36176_.
            ItemStack toGive = stack.m_41777_();
            boolean added = player.m_150109_().m_36054_(toGive);
            if (!added && !toGive.m_41619_()) {
                player.m_36176_(toGive, false);
            }
            // Coins are deducted after delivery, whether the item went through m_36054_ or
            // m_36176_.
            data.killCoins -= cost;
            player.m_213846_(Component.m_237110_("message.totalwar.purchase_success", new Object[]{entry.name, cost})
                    .m_130940_(ChatFormatting.GREEN));
        });
        context.setPacketHandled(true);
    }
}
