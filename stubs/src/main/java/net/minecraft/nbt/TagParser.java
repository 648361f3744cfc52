// Stand-in for Minecraft 1.20.1's TagParser: only what this project calls, written from its callers.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads SNBT, the text form that Tag.toString() writes. */
public class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+\\.?|[0-9]*\\.[0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+\\.?|[0-9]*\\.[0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+\\.|[0-9]*\\.[0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    /** parseTag: the whole text must be one compound. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        return parseTag(text);
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.readStruct();
        parser.skipWhitespace();
        if (parser.reader.canRead()) {
            throw parser.reader.error("Unexpected trailing data");
        }
        return tag;
    }

    /** Reads any one value at the cursor. */
    public Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!reader.canRead()) {
            throw reader.error("Expected value");
        }
        char c = reader.peek();
        if (c == '{') {
            return readStruct();
        }
        if (c == '[') {
            return readListOrArray();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(reader.readQuotedString());
        }
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        if (text.isEmpty()) {
            throw reader.error("Expected value");
        }
        // An out-of-range number such as 300b throws here, while Minecraft catches the
        // NumberFormatException and returns the text as a string tag.
        try {
            return typed(text);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw reader.error("Number out of range: " + text);
        }
    }

    private static Tag typed(String text) {
        if (FLOAT.matcher(text).matches()) {
            return FloatTag.valueOf(Float.parseFloat(strip(text)));
        }
        if (BYTE.matcher(text).matches()) {
            return ByteTag.valueOf(Byte.parseByte(strip(text)));
        }
        if (LONG.matcher(text).matches()) {
            return LongTag.valueOf(Long.parseLong(strip(text)));
        }
        if (SHORT.matcher(text).matches()) {
            return ShortTag.valueOf(Short.parseShort(strip(text)));
        }
        if (INT.matcher(text).matches()) {
            return IntTag.valueOf(Integer.parseInt(text));
        }
        if (DOUBLE.matcher(text).matches()) {
            return DoubleTag.valueOf(Double.parseDouble(strip(text)));
        }
        if (DOUBLE_PLAIN.matcher(text).matches()) {
            return DoubleTag.valueOf(Double.parseDouble(text));
        }
        if (text.equalsIgnoreCase("true")) {
            return ByteTag.valueOf(true);
        }
        if (text.equalsIgnoreCase("false")) {
            return ByteTag.valueOf(false);
        }
        return StringTag.valueOf(text);
    }

    private static String strip(String text) {
        return text.substring(0, text.length() - 1);
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        if (reader.canRead() && reader.peek() != '}') {
            do {
                int start = reader.getCursor();
                String key = readKey();
                if (key.isEmpty()) {
                    reader.setCursor(start);
                    throw reader.error("Expected key");
                }
                expect(':');
                tag.put(key, readValue());
            } while (nextElement());
        }
        expect('}');
        return tag;
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!reader.canRead()) {
            throw reader.error("Expected key");
        }
        return reader.readString();
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        String rest = reader.getRemaining();
        if (rest.length() >= 3 && rest.charAt(2) == ';' && "BIL".indexOf(rest.charAt(1)) >= 0) {
            return readArray();
        }
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        if (reader.canRead() && reader.peek() != ']') {
            do {
                int start = reader.getCursor();
                Tag element = readValue();
                if (!list.isEmpty() && list.getElementType() != element.getId()) {
                    reader.setCursor(start);
                    throw reader.error("Can't insert tag of type " + element.getId() + " into list of type " + list.getElementType());
                }
                list.add(element);
            } while (nextElement());
        }
        expect(']');
        return list;
    }

    private Tag readArray() throws CommandSyntaxException {
        expect('[');
        char kind = reader.read();
        reader.skip();
        List<Number> values = new ArrayList<>();
        skipWhitespace();
        if (reader.canRead() && reader.peek() != ']') {
            do {
                int start = reader.getCursor();
                Tag element = readValue();
                // Accepts any number and narrows it, so [B;300] stores 44 and [L;1] works.
                // Minecraft requires each element to have the array's own type, such as 1b in a
                // byte array.
                if (!(element instanceof NumericTag number)) {
                    reader.setCursor(start);
                    throw reader.error("Expected a number in the array");
                }
                values.add(number.getAsNumber());
            } while (nextElement());
        }
        expect(']');
        if (kind == 'B') {
            byte[] data = new byte[values.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = values.get(i).byteValue();
            }
            return new ByteArrayTag(data);
        }
        if (kind == 'I') {
            return new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
        }
        return new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
    }

    /** Skips a comma between elements; false when there is none. */
    private boolean nextElement() {
        // Callers parse another element after every comma, so a trailing comma as in {a:1,} or
        // [1,] fails here, while Minecraft's parser accepts it.
        skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) {
            throw reader.error("Expected '" + c + "'");
        }
        reader.skip();
    }

    private void skipWhitespace() {
        while (reader.canRead() && Character.isWhitespace(reader.peek())) {
            reader.skip();
        }
    }
}
