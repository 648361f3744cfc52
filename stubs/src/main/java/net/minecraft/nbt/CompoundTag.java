// Stand-in for Minecraft 1.20.1's CompoundTag: only what this project calls, written from its callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A map of named tags. The SRG-named members are the ones the mod calls; the plain-named ones are
 * for the other stand-in parts. Getters give a default (0, "", empty) for a missing or
 * differently typed entry.
 */
public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    // ---- SRG-named members used by the mod ----

    /** putByte */
    public void m_128344_(String key, byte value) {
        putByte(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        putString(key, value);
    }

    /** put */
    public Tag m_128365_(String key, Tag value) {
        return put(key, value);
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        putBoolean(key, value);
    }

    /** putIntArray */
    public void m_128385_(String key, int[] value) {
        putIntArray(key, value);
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        putInt(key, value);
    }

    /** getList(key, elementTypeId) */
    public ListTag m_128437_(String key, int type) {
        return getList(key, type);
    }

    /** contains */
    public boolean m_128441_(String key) {
        return contains(key);
    }

    /** getInt */
    public int m_128451_(String key) {
        return getInt(key);
    }

    /** getString */
    public String m_128461_(String key) {
        return getString(key);
    }

    /** getIntArray */
    public int[] m_128465_(String key) {
        return getIntArray(key);
    }

    /** getCompound */
    public CompoundTag m_128469_(String key) {
        return getCompound(key);
    }

    /** remove */
    public void m_128473_(String key) {
        remove(key);
    }

    /** copy */
    public CompoundTag m_6426_() {
        return copy();
    }

    // ---- plain members ----

    public Tag put(String key, Tag value) {
        if (value == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, value);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** True when the entry has this type id; Tag.TAG_ANY_NUMERIC matches any number type. */
    public boolean contains(String key, int type) {
        int actual = getTagType(key);
        if (actual == type) {
            return true;
        }
        return type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    /** The type id of the entry, 0 when absent. */
    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte getByte(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.getAsByte();
    }

    public int getInt(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.getAsInt();
    }

    public float getFloat(String key) {
        NumericTag n = number(key);
        return n == null ? 0.0f : n.getAsFloat();
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    /** The compound under key, or a new empty one that is not stored. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under key when it is empty or holds this type, else a new empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    /** Copies every entry of other into this one, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
            Tag value = entry.getValue();
            if (value instanceof CompoundTag inner && tags.get(entry.getKey()) instanceof CompoundTag mine) {
                mine.merge(inner);
            } else {
                tags.put(entry.getKey(), value.copy());
            }
        }
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            Tag tag = entry.getValue();
            out.writeByte(tag.getId());
            out.writeUTF(entry.getKey());
            tag.write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            copy.tags.put(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (!first) {
                out.append(',');
            }
            first = false;
            String key = entry.getKey();
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key));
            out.append(':').append(entry.getValue());
        }
        return out.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
