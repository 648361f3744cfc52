// Stand-in for Minecraft 1.20.1's MutableComponent: only what this project calls, written from its callers.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final EnumSet<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
    private ChatFormatting color;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "null" : text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args.clone());
    }

    /** copy: same content, style and sibling list. */
    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args.clone());
        copy.color = color;
        copy.formats.addAll(formats);
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** withStyle(ChatFormatting): a colour replaces the colour, a format is added, RESET clears. */
    public MutableComponent m_130940_(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            color = null;
            formats.clear();
        } else if (format.isColor()) {
            color = format;
        } else {
            formats.add(format);
        }
        return this;
    }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            m_130940_(format);
        }
        return this;
    }

    /** append(String) */
    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    /** append(Component) */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(getOwnString());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** This component's own text without its siblings. */
    public String getOwnString() {
        if (key == null) {
            return text;
        }
        return format(Language.getInstance().getOrDefault(key), args);
    }

    /** Fills %s, %1$s and %% from args; a placeholder without an argument stays as written. */
    static String format(String template, Object[] args) {
        // The game shows the whole translated template unfilled when an argument is missing or a
        // conversion other than s or % appears, such as %d; this stub fills every placeholder it
        // can and leaves only the bad one as written, so "%s and %s" with one argument "a" gives
        // "a and %s" here.
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            if (c != '%' || i + 1 >= template.length()) {
                out.append(c);
                i++;
                continue;
            }
            char n = template.charAt(i + 1);
            if (n == '%') {
                out.append('%');
                i += 2;
            } else if (n == 's') {
                out.append(argText(args, next++, "%s"));
                i += 2;
            } else {
                int j = i + 1;
                while (j < template.length() && Character.isDigit(template.charAt(j))) {
                    j++;
                }
                if (j > i + 1 && j + 1 < template.length() && template.charAt(j) == '$' && template.charAt(j + 1) == 's') {
                    int index = Integer.parseInt(template.substring(i + 1, j)) - 1;
                    out.append(argText(args, index, template.substring(i, j + 2)));
                    i = j + 2;
                } else {
                    out.append(c);
                    i++;
                }
            }
        }
        return out.toString();
    }

    private static String argText(Object[] args, int index, String placeholder) {
        if (index < 0 || index >= args.length) {
            return placeholder;
        }
        Object arg = args[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    public boolean isTranslatable() {
        return key != null;
    }

    /** The literal text, or null for a translatable component. */
    public String getText() {
        return text;
    }

    /** The translation key, or null for a literal. */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args.clone();
    }

    /** The colour, or null for none. */
    public ChatFormatting getColor() {
        return color;
    }

    public Set<ChatFormatting> getFormats() {
        return Collections.unmodifiableSet(formats);
    }

    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(text, other.text) && Objects.equals(key, other.key)
                && Arrays.equals(args, other.args) && color == other.color && formats.equals(other.formats)
                && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), color, formats, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
