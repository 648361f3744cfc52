// Stand-in for Minecraft 1.20.1's Tag: only what this project calls, written from its callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** An NBT value. toString() gives its SNBT text, which TagParser reads back. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Matches any numeric type in CompoundTag.contains(key, type). */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** Writes the payload only (no type byte, no name). */
    void write(DataOutput out) throws IOException;

    Tag copy();

    /** The value as plain text (a string tag gives its text unquoted). */
    default String getAsString() {
        return toString();
    }
}
