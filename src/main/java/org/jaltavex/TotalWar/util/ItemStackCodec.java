/*
 * Converts item stacks to and from text: encode writes a stack into a compound tag and returns its
 * string, while decode reads either that tag form or a plain "id*count" form. decode tries the tag
 * form first when the text begins with a brace. It falls back to the id form when parsing fails or
 * the tag has no "id" key. Blank input and unknown ids give ItemStack.f_41583_.
 */
package org.jaltavex.TotalWar.util;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStackCodec {

    private ItemStackCodec() {
    }

    public static String encode(ItemStack stack) {
        // A null stack, or one for which m_41619_ is true, gives null rather than a string, and
        // decode turns null back into ItemStack.f_41583_.
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        CompoundTag tag = new CompoundTag();
        stack.m_41739_(tag);
        return tag.toString();
    }

    public static ItemStack decode(String entry) {
        if (entry == null || entry.isBlank()) {
            return ItemStack.f_41583_;
        }

        if (entry.startsWith("{")) {
            try {
                CompoundTag tag = TagParser.m_129359_(entry);
                // A parsed tag without an "id" key drops through to the id*count path, with the
                // whole text as its id.
                if (tag.m_128441_("id")) {
                    return ItemStack.m_41712_(tag);
                }
            } catch (CommandSyntaxException ignored) {
                // not valid NBT; fall back to the "id*count" form
            }
        }

        String itemId = entry;
        int count = 1;

        int split = entry.lastIndexOf('*');
        // Uses the last '*' and needs text on both sides: "mod:sword*3" gives id "mod:sword" and
        // count 3, while "*3" or "mod:sword*" keep the whole text as the id with count 1.
        if (split > 0 && split < entry.length() - 1) {
            String countText = entry.substring(split + 1).trim();
            boolean numeric = !countText.isEmpty()
                    && countText.chars().allMatch(Character::isDigit);
            if (numeric) {
                try {
                    count = Integer.parseInt(countText);
                    itemId = entry.substring(0, split);
                } catch (NumberFormatException ignored) {
                    // All-digit text too large for an int lands here and resets to the whole entry
                    // as id with count 1.
                    count = 1;
                    itemId = entry;
                }
            }
        }

        ResourceLocation key = ResourceLocation.m_135820_(itemId);
        // A null key or one missing from the item registry yields ItemStack.f_41583_.
        if (key == null || !ForgeRegistries.ITEMS.containsKey(key)) {
            return ItemStack.f_41583_;
        }

        Item item = ForgeRegistries.ITEMS.getValue(key);
        int maxCount = item.m_41459_();
        // Clamps the count to the range 1 to m_41459_: a count of 0 becomes 1, and 99 with a limit
        // of 64 becomes 64.
        int finalCount = Math.min(Math.max(1, count), maxCount);
        return new ItemStack(item, finalCount);
    }
}
