// Stand-in for Minecraft 1.20.1's StringTag: only what this project calls, written from its callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "null string in NBT");
    }

    /** valueOf */
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public String toString() {
        return quoteAndEscape(value);
    }

    /** SNBT quoting: double quotes unless the text holds a double quote and no single quote. */
    public static String quoteAndEscape(String text) {
        // Minecraft picks the quote by the first quote character in the text instead: a"b'c gives
        // 'a"b\'c' there and "a\"b'c" here.
        char quote = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder out = new StringBuilder().append(quote);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == quote) {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append(quote).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
