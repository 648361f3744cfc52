package org.jaltavex.TotalWar.match;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import org.jaltavex.TotalWar.HostHarness;

/** Set-up shared by the match and class tests. */
abstract class MatchTestBase extends HostHarness {
    /** Replaces each (old, new) pair in a file under config/warcontrol, then Alice reloads the config. */
    protected void edit(String file, String... pairs) {
        Path path = dir.resolve("config/warcontrol/" + file);
        try {
            String text = Files.readString(path);
            for (int i = 0; i < pairs.length; i += 2) {
                assertTrue(text.contains(pairs[i]), pairs[i]);
                text = text.replace(pairs[i], pairs[i + 1]);
            }
            Files.writeString(path, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        has(run("as Alice", "/war reload"), "[Alice] chat: Config reloaded.");
    }

    /** A running match where Alice took team A on her screens and Bob team B in his menu, both riflemen. */
    protected MatchInstance fight() {
        MatchInstance match = startMatch();
        run("click 283 68", "click 714 448", "as Bob", "slot 1", "slot 2", "as Alice");
        return match;
    }

    protected PlayerMatchData data(String name) {
        return matches().getPlayerData(player(name).m_20148_());
    }

    protected String at(String name) {
        ServerPlayer p = player(name);
        return p.m_20185_() + " " + p.m_20186_() + " " + p.m_20189_();
    }

    protected static void has(String text, String... lines) {
        for (String line : lines) {
            assertTrue(text.contains(line), () -> "missing \"" + line + "\" in:\n" + text);
        }
    }
}
