// Stand-in for Minecraft 1.20.1's ItemStack: item, count and tag, saved as {id, Count, tag}.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    /** of(CompoundTag): an unknown id gives EMPTY */
    public static ItemStack m_41712_(CompoundTag tag) {
        // Vanilla catches a RuntimeException while reading and returns EMPTY; this stub has no
        // such catch.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id), tag.getByte("Count"));
        if (tag.m_128441_("tag")) {
            stack.tag = tag.m_128469_("tag").m_6426_();
        }
        return stack.m_41619_() ? f_41583_ : stack;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem: air for an empty stack */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public int getCount() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public int getMaxStackSize() {
        return m_41720_().m_41459_();
    }

    /** Takes up to amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = m_41777_();
        part.setCount(taken);
        shrink(taken);
        return part;
    }

    /** save(CompoundTag) */
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(m_41720_())));
        out.m_128344_("Count", (byte) getCount());
        if (tag != null) {
            out.m_128365_("tag", tag.m_6426_());
        }
        return out;
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) {
            copy.tag = tag.m_6426_();
        }
        return copy;
    }

    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        CompoundTag root = getOrCreateTag();
        if (!root.m_128441_(key)) {
            root.m_128365_(key, new CompoundTag());
        }
        return root.m_128469_(key);
    }

    /** getHoverName: display.Name (JSON) if set, else the item's translated name */
    public Component m_41786_() {
        if (tag != null && tag.m_128441_("display")) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128441_("Name")) {
                Component name = Component.Serializer.fromJson(display.m_128461_("Name"));
                // Vanilla also removes display.Name when it fails to parse; here it stays.
                if (name != null) {
                    return name;
                }
            }
        }
        return Component.m_237115_(m_41720_().getDescriptionId());
    }

    /** setHoverName: stored as JSON in display.Name */
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41698_("display");
        if (name == null) {
            display.m_128473_("Name");
        } else {
            display.m_128359_("Name", Component.Serializer.m_130703_(name));
        }
        return this;
    }

    /** is(TagKey<Item>) */
    public boolean m_204117_(TagKey<Item> tagKey) {
        return m_41720_().m_204114_().m_203656_(tagKey);
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (a.m_41720_() != b.m_41720_()) {
            return false;
        }
        // Unlike vanilla, two empty stacks with different tags count as different here, and Forge
        // capabilities are not compared.
        return a.tag == null ? b.tag == null : a.tag.equals(b.tag);
    }

    @Override
    public String toString() {
        // Prints the full namespaced id, where vanilla prints the path, as in 1 stick.
        return getCount() + " " + ForgeRegistries.ITEMS.getKey(m_41720_());
    }
}
