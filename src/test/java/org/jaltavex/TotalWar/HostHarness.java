package org.jaltavex.TotalWar;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.ExampleHost;
import net.minecraft.server.level.ServerPlayer;
import org.jaltavex.TotalWar.match.MatchInstance;
import org.jaltavex.TotalWar.match.MatchManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Boots the mod through the example host, as the README's start command does, with Alice (this
 * process's client, with the mod, op) and Bob (a client without the mod), in a fresh folder.
 */
public abstract class HostHarness {
    @TempDir
    protected Path dir;
    protected ExampleHost host;
    protected final List<String> out = new ArrayList<>();

    @BeforeEach
    void boot() throws Exception {
        host = new ExampleHost(dir, List.of("Alice", "Bob"), true, out::add);
    }

    @AfterEach
    void shutDown() {
        host.stop();
    }

    /** Runs the input lines and returns what they printed, one string per line. */
    protected String run(String... lines) {
        int from = out.size();
        for (String line : lines) {
            host.input(line);
        }
        return String.join("\n", out.subList(from, out.size()));
    }

    protected ServerPlayer player(String name) {
        return host.player(name);
    }

    protected MatchManager matches() {
        return WarControl.get().getMatchManager();
    }

    /** Alice selects the example map's template box with the stick and saves it. */
    protected void saveExampleMap() {
        run("as Alice", "hold minecraft:stick", "leftclick 16 60 16", "rightclick 47 75 47",
                "/war map save example_map Example", "tick 40");
    }

    /**
     * Saves the example map, creates the example scenario's match from Bob's container menu (the
     * first request generates the slot), lets Alice join, and runs the countdown until the match is
     * RUNNING. The current player is Alice afterwards.
     */
    protected MatchInstance startMatch() {
        saveExampleMap();
        run("as Bob", "/war", "slot 2", "slot 0", "tick 20", "/war", "slot 2", "slot 0",
                "as Alice", "/war quick", "tick 4001");
        return matches().getMatchForPlayer(player("Alice"));
    }
}
