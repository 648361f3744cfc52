// Stand-in for Minecraft 1.20.1's KeyMapping: only what this project calls, written from its callers.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named key binding on a GLFW key code. The host drives it: a press adds a click (read once with
 * consumeClick) and the down state is set while the key is held.
 */
public class KeyMapping {
    /** Every mapping made, by name; a newer mapping with the same name replaces the older one. */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final int keyCode;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    /** isDown. */
    public boolean m_90857_() {
        return down;
    }

    /** consumeClick: true once for each click not yet consumed. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public String getCategory() {
        return category;
    }

    /** Host: one press of the key (a click to consume). */
    public void click() {
        clickCount++;
    }

    /** Host: the key is held (true) or released (false). */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Host: the mapping registered under this name, or null. */
    public static KeyMapping byName(String name) {
        synchronized (ALL) {
            return ALL.get(name);
        }
    }

    /** Host: the mappings on this GLFW key code. */
    public static List<KeyMapping> byKeyCode(int keyCode) {
        List<KeyMapping> out = new ArrayList<>();
        synchronized (ALL) {
            for (KeyMapping k : ALL.values()) {
                if (k.keyCode == keyCode) {
                    out.add(k);
                }
            }
        }
        return out;
    }

    /** Host: a click on every mapping on this key code. */
    public static void click(int keyCode) {
        for (KeyMapping k : byKeyCode(keyCode)) {
            k.click();
        }
    }

    /** Host: sets the down state of every mapping on this key code. */
    public static void set(int keyCode, boolean down) {
        for (KeyMapping k : byKeyCode(keyCode)) {
            k.setDown(down);
        }
    }

    @Override
    public String toString() {
        return name + " (key " + keyCode + ")";
    }
}
