// Stand-in for brigadier's StringArgumentType: only what this project calls, written from its callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    /** Letters, digits and _ - . + only. */
    public static StringArgumentType word() {
        return new StringArgumentType(StringType.SINGLE_WORD);
    }

    /** A word, or any text in double or single quotes. */
    public static StringArgumentType string() {
        return new StringArgumentType(StringType.QUOTABLE_PHRASE);
    }

    /** The rest of the input, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(StringType.GREEDY_PHRASE);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (type) {
            case GREEDY_PHRASE: {
                String text = reader.getRemaining();
                reader.setCursor(reader.getString().length());
                return text;
            }
            case QUOTABLE_PHRASE: {
                boolean quoted = reader.canRead() && (reader.peek() == '"' || reader.peek() == '\'');
                String text = reader.readString();
                // An unquoted empty string is an error in this stub, while brigadier's own parse
                // returns it as the empty string.
                if (!quoted && text.isEmpty()) {
                    throw reader.error("Expected string");
                }
                return text;
            }
            default: {
                String text = reader.readUnquotedString();
                // An empty word throws here, unlike brigadier, whose parse returns the empty
                // string that readUnquotedString gives.
                if (text.isEmpty()) {
                    throw reader.error("Expected word");
                }
                return text;
            }
        }
    }
}
