// Stand-in for Minecraft 1.20.1's SoundManager: only what this project calls, written from its callers.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays nothing; keeps every sound it was asked to play, in order. */
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        played.add(sound);
    }

    /** Plain: the sounds played so far. */
    public List<SoundInstance> played() {
        return Collections.unmodifiableList(played);
    }

    /** Plain: forgets the sounds played so far. */
    public void clearPlayed() {
        played.clear();
    }
}
