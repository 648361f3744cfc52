// Stand-in for Minecraft 1.20.1's Component: only what this project calls, written from its callers.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.Message;

import net.minecraft.ChatFormatting;

/** Chat text: a literal or a translation key with arguments, a style, and appended siblings. */
public interface Component extends Message, FormattedText {
    /** literal(String) */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable(String) */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** translatable(String, Object...) */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    /** copy */
    MutableComponent m_6881_();

    @Override
    String getString();

    /** JSON form of a component, as chat and item lore store it. */
    class Serializer {
        private Serializer() {
        }

        /** toJson(Component) */
        public static String m_130703_(Component component) {
            return toJsonTree(component).toString();
        }

        /** Reads what m_130703_ writes; also a bare JSON string or an array of parts. */
        public static MutableComponent fromJson(String json) {
            return fromJsonTree(JsonParser.parseString(json));
        }

        public static JsonElement toJsonTree(Component component) {
            // A component that is not a MutableComponent is flattened here to a literal of its
            // plain text, so any translation key or style it carried is lost; the game serializes
            // its real contents.
            MutableComponent c = component instanceof MutableComponent m ? m : Component.m_237113_(component.getString());
            JsonObject json = new JsonObject();
            if (c.isTranslatable()) {
                json.addProperty("translate", c.getKey());
                if (c.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : c.getArgs()) {
                        if (arg instanceof Component argComponent) {
                            with.add(toJsonTree(argComponent));
                        } else if (arg instanceof Number number) {
                            with.add(new JsonPrimitive(number));
                        } else if (arg instanceof Boolean bool) {
                            with.add(new JsonPrimitive(bool));
                        } else {
                            with.add(new JsonPrimitive(String.valueOf(arg)));
                        }
                    }
                    json.add("with", with);
                }
            } else {
                json.addProperty("text", c.getText());
            }
            if (c.getColor() != null) {
                json.addProperty("color", c.getColor().getName());
            }
            for (ChatFormatting format : c.getFormats()) {
                json.addProperty(format == ChatFormatting.UNDERLINE ? "underlined" : format.getName(), true);
            }
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : c.getSiblings()) {
                    extra.add(toJsonTree(sibling));
                }
                json.add("extra", extra);
            }
            return json;
        }

        public static MutableComponent fromJsonTree(JsonElement json) {
            if (json.isJsonPrimitive()) {
                return Component.m_237113_(json.getAsString());
            }
            if (json.isJsonArray()) {
                JsonArray array = json.getAsJsonArray();
                // The game rejects an empty array of components with a parse error; this stub
                // returns an empty literal instead.
                if (array.isEmpty()) {
                    return Component.m_237113_("");
                }
                MutableComponent first = fromJsonTree(array.get(0));
                for (int i = 1; i < array.size(); i++) {
                    first.m_7220_(fromJsonTree(array.get(i)));
                }
                return first;
            }
            JsonObject obj = json.getAsJsonObject();
            MutableComponent c;
            if (obj.has("translate")) {
                List<Object> args = new ArrayList<>();
                if (obj.has("with")) {
                    for (JsonElement arg : obj.getAsJsonArray("with")) {
                        args.add(readArg(arg));
                    }
                }
                c = Component.m_237110_(obj.get("translate").getAsString(), args.toArray());
            } else if (obj.has("text")) {
                c = Component.m_237113_(obj.get("text").getAsString());
            } else {
                // The game also reads keybind, score, selector and nbt contents; this stub throws
                // for any object without translate or text, and ignores click and hover events,
                // insertion and font.
                throw new IllegalArgumentException("Don't know how to turn " + json + " into a Component");
            }
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                String name = entry.getKey().equals("underlined") ? "underline" : entry.getKey();
                ChatFormatting format = ChatFormatting.getByName(name);
                if (entry.getKey().equals("color")) {
                    // The game also accepts hex colours such as "#FF0000"; this stub only knows
                    // named colours and silently drops any other value.
                    ChatFormatting color = ChatFormatting.getByName(entry.getValue().getAsString());
                    if (color != null) {
                        c.m_130940_(color);
                    }
                } else if (format != null && format.isFormat() && entry.getValue().getAsBoolean()) {
                    c.m_130940_(format);
                }
            }
            if (obj.has("extra")) {
                for (JsonElement sibling : obj.getAsJsonArray("extra")) {
                    c.m_7220_(fromJsonTree(sibling));
                }
            }
            return c;
        }

        private static Object readArg(JsonElement arg) {
            if (arg.isJsonPrimitive()) {
                JsonPrimitive primitive = arg.getAsJsonPrimitive();
                if (primitive.isNumber()) {
                    return primitive.getAsNumber();
                }
                if (primitive.isBoolean()) {
                    return primitive.getAsBoolean();
                }
                return primitive.getAsString();
            }
            return fromJsonTree(arg);
        }
    }
}
